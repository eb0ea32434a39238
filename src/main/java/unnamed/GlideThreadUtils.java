package unnamed;

import com.bumptech.glide.util.Util;

public class GlideThreadUtils {
    /** Throws unless called on the main thread, where image loads must start. */
    public static void a() {
        Util.assertMainThread();
    }
}
