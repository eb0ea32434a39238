package unnamed;

/**
 * The downsample strategies that pair with the header photo's scale types: {@code b} fit center,
 * {@code c} center inside, {@code d} center outside (for center crop). They are Glide's own.
 */
public class DownsampleStrategy {
    public static final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy b = com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.FIT_CENTER;
    public static final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy c = com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE;
    public static final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy d = com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_OUTSIDE;
}
