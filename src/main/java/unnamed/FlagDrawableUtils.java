package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Flag images for locations. No flag artwork ships with the app: each flag code gets a plain
 * rectangle whose colour is taken from the code, so different flags look different.
 */
public class FlagDrawableUtils {

    public static Drawable getFlag(String flag) {
        GradientDrawable drawable = new GradientDrawable();
        if (flag == null || flag.isEmpty()) {
            drawable.setColor(Color.LTGRAY);
        } else {
            float hue = Math.abs(flag.toLowerCase().hashCode() % 360);
            drawable.setColor(Color.HSVToColor(new float[]{hue, 0.6f, 0.85f}));
        }
        drawable.setCornerRadius(4f);
        drawable.setSize(60, 40);
        return drawable;
    }
}
