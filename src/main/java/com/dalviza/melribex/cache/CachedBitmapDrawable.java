package com.dalviza.melribex.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.dalviza.melribex.util.Graphics;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A bitmap drawable that can be reference counted and recycle itself after use.
 */
public class CachedBitmapDrawable extends BitmapDrawable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holders such as the cache. Recycling waits until both this count and the display count are
     * zero.
     */
    AtomicInteger retainCount;
    Bitmap bitmap;
    // Number of things currently displayed with this drawable
    private AtomicInteger displayCount;
    // Set once the drawable has been displayed; a later recycle then happens at once instead of delayed
    private AtomicBoolean keepAlive;
    private Runnable pendingRecycle;

    /**
     * A drawable of bitmap that nobody holds or displays yet.
     */
    public CachedBitmapDrawable(android.content.res.Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        this.bitmap = bitmap;
        this.retainCount = new AtomicInteger(0);
        this.displayCount = new AtomicInteger(0);
        this.keepAlive = new AtomicBoolean(false);
    }

    /**
     * Every true must later be matched by a false, or the count never reaches zero and the bitmap
     * is never recycled.
     */
    public final void setDisplayed(boolean isDisplayed) {
        if (isDisplayed) {
            displayCount.incrementAndGet();
            keepAlive.set(true);
        } else {
            displayCount.decrementAndGet();
            scheduleRecycle(false);
        }
    }

    public final boolean isInUse() {
        return displayCount.get() > 0;
    }

    /** Check whether the associated bitmap is valid (not null and not recycled)
     *
     * @return true if the bitmap can still be used
     */
    public final synchronized boolean isBitmapValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Recycle the associated bitmap if no longer in use ({@see this#setDisplayed},
     * {@link this#retainCount}), either at once or after a delay.
     *
     * @param force Recycle asap
     */
    final void scheduleRecycle(boolean force) {
        // Cancels any earlier delayed recycle, so repeated calls never stack callbacks.
        if (pendingRecycle != null) {
            mainHandler.removeCallbacks(pendingRecycle);
            pendingRecycle = null;
        }

        boolean inUse = isInUse();
        boolean retained = retainCount.get() > 0;
        boolean prioritized = keepAlive.get();
        boolean hasBitmap = isBitmapValid();

        // Recycling requires that the drawable is not displayed, not retained, and its bitmap is
        // still valid.
        if (!inUse && !retained && hasBitmap) {
            if (force || prioritized) {
                // Runs at once when forced or when the drawable has been displayed before.
                bitmap.recycle();
            } else {
                pendingRecycle = new RecycleRunnable(this);
                // Otherwise waits 2000 ms on the main thread. The delayed run re-checks every
                // condition, so a drawable displayed again in the meantime is kept.
                mainHandler.postDelayed(pendingRecycle, 2000);
            }
        }
    }

    private static final class RecycleRunnable implements Runnable {
        /**
         * A weak reference, so a pending callback does not keep the drawable alive. If it has been
         * collected, the run does nothing.
         */
        private WeakReference<CachedBitmapDrawable> drawableRef;

        public RecycleRunnable(CachedBitmapDrawable cachedBitmapDrawable) {
            drawableRef = new WeakReference<CachedBitmapDrawable>(cachedBitmapDrawable);
        }

        @Override
        public final void run() {
            CachedBitmapDrawable cachedBitmapDrawable = drawableRef.get();
            if (cachedBitmapDrawable != null) {
                cachedBitmapDrawable.scheduleRecycle(true);
            }
        }
    }
}
