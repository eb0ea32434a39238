/*
 * Schedules tasks on a fixed pool of four threads made by PoolThreadFactory, and builds Handlers
 * bound to a given Looper, asynchronous where the platform allows it.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task scheduler backed by a fixed pool of four threads.
 */
public final class HandlerExecutor extends TaskScheduler {
    public final ExecutorService executor;
    public final Object lock;
    public volatile Handler mainHandler;

    public HandlerExecutor() {
        this.lock = new Object();
        this.executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());
    }

    public static Handler createHandler(Looper looper) {
        // From API 28 the public asynchronous factory is used; below that, the three-argument
        // constructor is found by reflection and called with async set to true.
        if (Build.VERSION.SDK_INT >= 28) {
            return Api28Impl.createAsync(looper);
        }
        try {
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            // If that constructor cannot be found, reached or run, a plain Handler on the same
            // looper is returned instead.
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
