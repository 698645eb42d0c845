/*
 * Loads a drawable for a view on a shared thread pool and shows it only if the view still carries
 * the task's key. startLoad tags the view and executes. doInBackground rechecks the tag, waits
 * while paused, then reuses a valid bitmapCache entry or calls the subclass's loadBitmap.
 * onPostExecute sets the result on an ImageView. The view is held weakly, and the static pause
 * state gates every task at once.
 */
package com.dalviza.melribex.concurrent;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedBitmapDrawable;
import com.dalviza.melribex.util.ViewSync;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BitmapLoadTask<T, V extends View> extends AsyncTask {
    /**
     * Shared by all tasks: poolSize is processors + 1, so 4 cores give 5 core threads and a
     * maximum of 6, and the unbounded queue takes further tasks instead of adding threads.
     */
    private static BlockingQueue<Runnable> workQueue;
    private static int poolSize;
    private static final ThreadPoolExecutor executor;
    /**
     * pause sets this flag alone; resume clears it and signals resumed while holding pauseLock,
     * which awaitResume also holds while it waits.
     */
    private static final AtomicBoolean paused;
    private static final ReentrantLock pauseLock;
    private static final Condition resumed;
    private WeakReference<V> viewRef;
    T resource;
    /**
     * Names both the bitmapCache entry and the tag set on the view.
     */
    String key;

    @Override
    @Nullable
    protected Object doInBackground(Object[] params) {
        CachedBitmapDrawable bd = null;
        V view = getView();

        // A view that is gone or was retagged with another key skips the load and yields null.
        if (view != null && ViewSync.isSyncTag(view, key)) {
            // Waits here while paused, before any cache read or decode.
            awaitResume();

            // Use a valid cached drawable if one is already there
            bd = MelribexApplication.getInstance().bitmapCache.get(key);
            if (bd == null || !bd.isBitmapValid()) {
                if (resource != null) {
                    bd = loadBitmap();

                } else {
                    bd = null;
                    Log.warn("Fg/BitmapLoadTask", "Resource not valid, ignoring load (" + resource + ")");
                }
            }
        }
        return bd;
    }

    @Override
    protected void onPostExecute(Object result) {
        CachedBitmapDrawable bitmapDrawable = (CachedBitmapDrawable) result;

        V target = getView();
        if (bitmapDrawable == null && target != null) {
            ViewSync.releaseIfTag(target, key);
        }

        if (bitmapDrawable != null) {
            V view = getView();
            // The drawable is set only when releaseIfTag confirms this key, and only on an
            // ImageView; other view types get nothing.
            if (view != null && ViewSync.releaseIfTag(view, key)) {

                if (ImageView.class.isInstance(getView())) {
                    ImageView imageView = ImageView.class.cast(getView());
                    imageView.setImageDrawable(bitmapDrawable);
                }

            }
        }
    }

    /**
     * Shows the placeholder, then sets a valid cached drawable and returns true; false tells the
     * caller to start a task.
     */
    public static boolean loadCached(final String key, ImageView view) {
        view.setImageResource(R.color.fg_color_placeholder);

        return (Boolean) ViewSync.runWithTag(
                view,
                new ViewSync.RefCallback() {
                    @Override
                    public final Object invoke(View view, AtomicReference ref) {

                        CachedBitmapDrawable b = MelribexApplication.getInstance().bitmapCache.get(key);
                        if (b != null && b.isBitmapValid()) {
                            ImageView.class.cast(view).setImageDrawable(b);
                            ViewSync.releaseIfTag(view, key);
                            return true;

                        } else {
                            return false;
                        }
                    }
                }
        );
    }

    public BitmapLoadTask(T resource, V view, String key) {
        this.viewRef = new WeakReference<V>(view);
        this.resource = resource;
        this.key = key;
    }

    static {
        workQueue = new LinkedBlockingQueue<Runnable>();
        poolSize = Runtime.getRuntime().availableProcessors()+1;
        executor = new ThreadPoolExecutor(poolSize, poolSize+1, 60, TimeUnit.SECONDS, workQueue);
        paused = new AtomicBoolean(false);
        pauseLock = new ReentrantLock(true);
        resumed = pauseLock.newCondition();
    }

    /**
     * Holds every load that has not started decoding yet until resume() (for example while a list
     * is flung).
     */
    public static void pause() {
        paused.set(true);
    }

    /**
     * Lets the held loads go on.
     */
    public static void resume() {
        pauseLock.lock();
        try {
            paused.set(false);
            resumed.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Holding the paused monitor lets one worker at a time wait on resumed. The loop rechecks the
     * flag after each wakeup, and interrupts do not end the wait. Always returns true.
     */
    private static boolean awaitResume() {
        synchronized (paused) {
            if (paused.get()) {
                pauseLock.lock();
                try {
                    while (paused.get()) {
                        resumed.awaitUninterruptibly();
                    }
                } finally {
                    pauseLock.unlock();
                }
            }
            return true;
        }
    }

    protected abstract CachedBitmapDrawable loadBitmap();

    @Override
    protected void onPreExecute() {
        if (getView() == null) {
        }
    }

    /**
     * The tag is set before executing so that doInBackground's tag check passes; a view already
     * tagged with this key starts no second load.
     */
    public final void startLoad() {
        V view = getView();
        if (view != null && !ViewSync.isSyncTag(view, key)) {
            ViewSync.setSyncTag(view, key);
            executeOnExecutor(executor, new Void[0]);
        }
    }

    private V getView() {
        return this.viewRef.get();
    }
}
