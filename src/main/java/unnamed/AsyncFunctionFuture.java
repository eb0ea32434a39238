/*
 * Future over a ListenableFuture and a function: i applies the function, cast to pp0, to an input,
 * and j hands the result to set.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class AsyncFunctionFuture extends h2 {
    @Override
    public final Object i(Object function, Object input) {
        return ((pp0) function).apply(input);
    }

    @Override
    public final void j(Object result) {
        set(result);
    }

    public AsyncFunctionFuture(ListenableFuture listenableFuture, Object function) {
        super(listenableFuture, function);
    }
}
