package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into an ImageView: type 0 takes a Bitmap, type 1 a Drawable.
 */
public class ImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<Object> {
    public final int type;

    public ImageViewTarget(ImageView view, int type) {
        super(view);
        this.type = type;
    }

    @Override
    protected void setResource(Object resource) {
        if (this.type == 0) {
            this.view.setImageBitmap((Bitmap) resource);
        } else {
            this.view.setImageDrawable((Drawable) resource);
        }
    }
}
