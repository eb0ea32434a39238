package unnamed;

import com.bumptech.glide.util.Preconditions;

public class GlidePreconditions {
    /** Returns the argument; throws NullPointerException if it is null. */
    public static Object g(Object value) {
        return Preconditions.checkNotNull(value);
    }
}
