package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * An activity's banner slot (MainActivity.bannerAd, made by LayoutReadyListener). It shows the
 * shared banner in its container now if one is loaded, and otherwise each banner as it loads.
 * Every placement counts as a show. destroy() takes the banner out and leaves the slot.
 */
public class AdManager {

    public final ViewGroup container;
    public final BannerAdState state;
    public View banner;

    public AdManager(ViewGroup container, BannerAdState state) {
        this.container = container;
        this.state = state;
        state.manager = this;
        if (state.loaded) {
            place();
        }
    }

    public void place() {
        View next = this.state.bannerView;
        if (next == null || next == this.banner) {
            return;
        }
        if (this.banner != null) {
            this.container.removeView(this.banner);
        }
        // The banner is shared, so it may still sit in another activity's slot.
        ViewParent parent = next.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(next);
        }
        this.container.addView(next);
        this.banner = next;
        this.state.showCount++;
    }

    public void destroy() {
        if (this.banner != null) {
            this.container.removeView(this.banner);
            this.banner = null;
        }
        if (this.state.manager == this) {
            this.state.manager = null;
        }
    }
}
