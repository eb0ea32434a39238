package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The image loader's request manager for one screen, as MainActivity.updateUserHeader uses it:
 * {@code glide} is the Glide singleton, {@code context} the screen's Context, {@code manager}
 * Glide's own RequestManager, which ties the loads to the screen's lifecycle.
 */
public class GlideRequestManager {
    public final Glide glide;
    public final Context context;
    public final RequestManager manager;

    public GlideRequestManager(Glide glide, RequestManager manager, Context context) {
        this.glide = glide;
        this.manager = manager;
        this.context = context;
    }

    public static GlideRequestManager with(Context context) {
        return new GlideRequestManager(Glide.get(context), Glide.with(context), context);
    }
}
