/*
 * Thread factory whose threadType picks the thread: 0 names an f3-wrapped thread
 * glide-active-resources, 1 and 2 return rs0 and t12, and other values use the default factory on
 * an f3 holding this and the runnable.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class GlideThreadFactory implements ThreadFactory {
    public final int threadType;

    public GlideThreadFactory(int i) {
        this.threadType = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.threadType) {
            case 0:
                f3 wrapped = new f3(runnable, 0);

                return new Thread(wrapped, "glide-active-resources");
            case 1:
                return new rs0(runnable);
            case 2:
                return new t12(runnable);
            default:
                return Executors.defaultThreadFactory().newThread(new f3(this, runnable));
        }
    }
}
