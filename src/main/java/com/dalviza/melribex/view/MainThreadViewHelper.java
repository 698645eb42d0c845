package com.dalviza.melribex.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Looks at one view on the main looper, once every interval, from start() until it stops. It
 * stops when attached is cleared, when the view has been collected, or when checkView returns
 * false.
 */
public abstract class MainThreadViewHelper<T extends View> implements Runnable {

    /**
     * Set by start(). The owner clears it (for example when its view detaches) and the next check
     * stops the loop.
     */
    public final AtomicBoolean attached = new AtomicBoolean(false);

    /**
     * Weak, so a pending check does not keep the view alive.
     */
    private final WeakReference<T> viewRef;
    private final long intervalMillis;
    private final Handler handler;

    protected MainThreadViewHelper(T view, long intervalMillis) {
        this.viewRef        = new WeakReference<>(view);
        this.intervalMillis = intervalMillis;
        this.handler        = new Handler(Looper.getMainLooper());
    }

    public final void start() {
        // compareAndSet keeps a second start() from posting a second loop.
        if (! attached.compareAndSet(false, true)) return;

        onImpressionsReset();
        handler.removeCallbacks(this);
        handler.post(this);
    }

    /**
     * Same as start().
     */
    public final void attach() {
        start();
    }

    /**
     * Same as start().
     */
    public final void startTracking() {
        start();
    }

    @Override
    public final void run() {
        final T view = viewRef.get();
        if (! attached.get() || view == null || ! checkView(view)) {
            attached.set(false);
            onImpressionsCleared();
            return;
        }

        handler.postDelayed(this, intervalMillis);
    }

    /**
     * Called on the main looper once every interval; false stops the checks. By default it tracks
     * an impression of the view.
     */
    protected boolean checkView(T view) {
        return trackImpression(view);
    }

    /**
     * Returns whether to keep checking. A helper that tracks nothing stops at the first check.
     */
    public boolean trackImpression(T view) {
        return false;
    }

    /**
     * Called when the checks start.
     */
    protected void onImpressionsReset() {
    }

    /**
     * Called when the checks stop.
     */
    protected void onImpressionsCleared() {
    }
}
