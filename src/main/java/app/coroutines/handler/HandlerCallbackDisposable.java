package app.coroutines.handler;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.android.HandlerContext;

/**
 * Disposing removes callback from handlerContext.H, so a post that has not run yet is dropped.
 */
public final class HandlerCallbackDisposable implements DisposableHandle {

    public final HandlerContext handlerContext;
    public final Runnable callback;

    public HandlerCallbackDisposable(
            final HandlerContext handlerContext,
            final Runnable callback) {
        this.handlerContext = handlerContext;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        handlerContext.H.removeCallbacks(callback);
    }
}
