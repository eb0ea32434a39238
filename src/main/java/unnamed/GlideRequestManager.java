package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The image loader's request manager for one screen, as MainActivity.updateUserHeader uses it:
 * {@code a} is the Glide singleton, {@code b} the screen's Context, {@code manager} Glide's own
 * RequestManager, which ties the loads to the screen's lifecycle.
 */
public class GlideRequestManager {
    public final Glide a;
    public final Context b;
    public final RequestManager manager;

    public GlideRequestManager(Glide glide, RequestManager manager, Context context) {
        this.a = glide;
        this.manager = manager;
        this.b = context;
    }

    public static GlideRequestManager with(Context context) {
        return new GlideRequestManager(Glide.get(context), Glide.with(context), context);
    }
}
