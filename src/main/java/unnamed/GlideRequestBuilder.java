package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * One image request: Glide's RequestBuilder for the transcode class {@code r} (Drawable or
 * Bitmap), with this object's own options. {@link #w} sets the URL and {@link #v} starts the load
 * into a target.
 */
public class GlideRequestBuilder extends RequestOptions {
    public final GlideRequestManager requestManager;
    public final Class r;
    public RequestBuilder builder;

    /** glide and context are the manager's own (its fields a and b). */
    public GlideRequestBuilder(Glide glide, GlideRequestManager requestManager, Class transcodeClass, Context context) {
        this.requestManager = requestManager;
        this.r = transcodeClass;
        this.builder = requestManager.manager.as(transcodeClass);
    }

    /** Loads the given URL. */
    public GlideRequestBuilder w(String url) {
        this.builder = this.builder.load(url);
        return this;
    }

    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }

    /** Starts the load into the target, with the given options. */
    public void v(ImageViewTarget target, RequestOptions options) {
        options.applyTo(this.builder).into(target);
    }
}
