/*
 * Wraps run() so subclasses implement doRun(), which may throw checked exceptions. Failures are
 * logged under the subclass name and, by default, rethrown wrapped.
 */
package com.dalviza.melribex.concurrent;

import android.util.Log;

public abstract class AbstractRunnable implements Runnable {

    @Override public final void run() {
        try {
            doRun();
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Error in runnable", e);
            if (rethrowExceptions()) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Subclasses return false here to have errors only logged and swallowed.
     */
    protected boolean rethrowExceptions() {
        return true;
    }

    protected abstract void doRun() throws Exception;
}
