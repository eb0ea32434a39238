package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;

/**
 * The options of an image request: the flag bits in {@code a}, and the downsample strategy with
 * its transformation that {@link #h} sets. {@link #applyTo} hands them on to a Glide request.
 */
public class RequestOptions implements Cloneable {
    /** Flag bit of {@code a}: a transformation has been set. */
    public static final int TRANSFORMATION = 2048;
    public int a;
    /** Set by the caller when the transformation only scales the image (fit or inside). */
    public boolean n;
    public com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy;
    public Transformation<Bitmap> transformation;

    /** Whether {@code flag} is set in {@code flags}. */
    public static boolean g(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /** Sets an optional transformation with its downsample strategy; returns these options. */
    public RequestOptions h(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy, Transformation<Bitmap> transform) {
        this.downsampleStrategy = strategy;
        this.transformation = transform;
        this.a |= TRANSFORMATION;
        return this;
    }

    public RequestBuilder applyTo(RequestBuilder request) {
        if (this.transformation == null) {
            return request;
        }
        return (RequestBuilder) request.clone().downsample(this.downsampleStrategy).optionalTransform(this.transformation);
    }

    @Override
    public RequestOptions clone() {
        try {
            return (RequestOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
