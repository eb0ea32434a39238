package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * One image request: Glide's RequestBuilder for the transcode class (Drawable or Bitmap), with
 * this object's own options. {@link #load} sets the URL and {@link #into} starts the load into a
 * target.
 */
public class GlideRequestBuilder extends RequestOptions {
    public final GlideRequestManager requestManager;
    public final Class transcodeClass;
    public RequestBuilder builder;

    /** glide and context are the manager's own. */
    public GlideRequestBuilder(Glide glide, GlideRequestManager requestManager, Class transcodeClass, Context context) {
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.builder = requestManager.manager.as(transcodeClass);
    }

    /** Loads the given URL. */
    public GlideRequestBuilder load(String url) {
        this.builder = this.builder.load(url);
        return this;
    }

    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }

    /** Starts the load into the target, with the given options. */
    public void into(ImageViewTarget target, RequestOptions options) {
        options.applyTo(this.builder).into(target);
    }
}
