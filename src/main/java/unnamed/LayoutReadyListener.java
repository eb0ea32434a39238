package unnamed;

import android.view.ViewTreeObserver;

import com.lantelor.supervpnpayment.activity.ExApplication;
import com.lantelor.supervpnpayment.activity.MainActivity;

/**
 * Attached by MainActivity.showMainLayout (non-VIP only) to the banner area's layout pass. Once
 * ad_wrapper is laid out it removes itself and, while the banner is on (KEY_BANNER_AD_2) and the
 * user is still not VIP, starts the banner load if needed and gives the activity its banner slot.
 */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainActivity activity;

    public LayoutReadyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        MainActivity activity = this.activity;
        activity.adWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (activity.destroyed || activity.bannerAd != null) {
            return;
        }
        boolean enabled = activity.appStorage.prefs.getBoolean("KEY_BANNER_AD_2", false);
        if (!enabled || MainActivity.isVip(activity.appStorage.user)) {
            return;
        }
        // Makes the shared banner state on first use and loads it when idle or stale.
        activity.loadBannerAd();
        BannerAdState state = ExApplication.bannerAdState;
        if (state != null) {
            activity.bannerAd = new AdManager(activity.adWrapper, state);
        }
    }
}
