package app.coroutines.handler;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;

/**
 * Disposing removes callback from handler (the one a HandlerContext posts to), so a post that
 * has not run yet is dropped.
 */
public final class HandlerCallbackDisposable implements DisposableHandle {

    public final Handler handler;
    public final Runnable callback;

    public HandlerCallbackDisposable(
            final Handler handler,
            final Runnable callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        handler.removeCallbacks(callback);
    }
}
