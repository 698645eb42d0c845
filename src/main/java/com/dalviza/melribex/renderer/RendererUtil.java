/*
 * Holds a renderer callback that records whether rendering ended in error or completion and wakes
 * all threads waiting on its lock object. Both events set failed under the lock before notifyAll,
 * so a woken waiter reads the outcome set by the event that woke it.
 */
package com.dalviza.melribex.renderer;

import android.util.Log;

public class RendererUtil {
    private static class RendererWaitListener extends FlipRenderer.SimpleCallback {
        private Object lock;
        private boolean failed;

        @Override
        public final void onError(final String message, final int errorCode) {
            synchronized (lock) {
                // Message and code are joined with no separator, e.g. "onError(): bad input42".
                Log.i("RendererUtil", new StringBuilder("onError(): ")
                        .append(message)
                        .append(Integer.toString(errorCode))
                        .toString());
                failed = true;
                lock.notifyAll();
            }
        }

        @Override
        public final void onComplete() {
            synchronized (lock) {
                Log.i("RendererUtil", "onComplete()");
                failed = false;
                lock.notifyAll();
            }
        }
    }
}
