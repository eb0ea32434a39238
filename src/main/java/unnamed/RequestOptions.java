package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * The options of an image request: the flag bits in {@code fields}, and the downsample strategy
 * with its transformation that {@link #optionalTransform} sets. {@link #applyTo} hands them on to
 * a Glide request.
 */
public class RequestOptions implements Cloneable {
    /** Flag bit of {@code fields}: a transformation has been set. */
    public static final int TRANSFORMATION = 2048;
    public int fields;
    /** Set by the caller when the transformation only scales the image (fit or inside). */
    public boolean isScaleOnlyOrNoTransform;
    public DownsampleStrategy downsampleStrategy;
    public Transformation<Bitmap> transformation;

    /** Whether {@code flag} is set in {@code flags}. */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /** Sets an optional transformation with its downsample strategy; returns these options. */
    public RequestOptions optionalTransform(DownsampleStrategy strategy, Transformation<Bitmap> transform) {
        this.downsampleStrategy = strategy;
        this.transformation = transform;
        this.fields |= TRANSFORMATION;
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
