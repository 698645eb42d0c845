/*
 * Loads an image file into an ImageView asynchronously, backed by the application's bitmap LRU
 * cache. load() tags the view with the key, clears it and starts the task. doInBackground checks
 * the tag, waits while loading is paused, tries the cache, lets subclasses produce the file, then
 * decodes it. onPostExecute shows the result only if the view still carries the same tag, so views
 * rebound to another key ignore stale results. The view is held weakly, and the pause state is
 * static, shared by every task.
 */
package com.dalviza.melribex.concurrent;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.ViewSync;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class ImageLoadTask extends AsyncTask<Void, Void, CacheableBitmapDrawable> {
    
    private static final String TAG = ImageLoadTask.class.getSimpleName();
    
    /**
     * pause() only sets the flag. resume() clears it and signals every waiter under the fair lock,
     * which wakes the tasks blocked in pauseIfNeeded().
     */
    private static final AtomicBoolean PAUSE = new AtomicBoolean(false);
    private static final ReentrantLock LOCK = new ReentrantLock(true);
    private static final Condition COND = LOCK.newCondition();
    
    public static void pause() {
        PAUSE.set(true);
    }
    
    public static void resume() {
        PAUSE.set(false);
        LOCK.lock();
        try {
            PAUSE.set(false);
            COND.signalAll();
        } finally {
            LOCK.unlock();
        }
    }

    public static void load(File file, ImageView view, String key) {
        if (!tryCache(key, view)) {
            new ImageLoadTask(file, view, key).load();
        }
    }

    /**
     * On a hit, the tag and drawable are set synchronously and true is returned, so callers skip
     * creating a task.
     */
    public static boolean tryCache(String key, ImageView view) {
        final BitmapLruCache cache = MelribexApplication.getApplication(view.getContext()).getBitmapCache();
        final CacheableBitmapDrawable drawable = cache.get(key);
        if (drawable != null) {
            ViewSync.setSyncTag(view, key);
            view.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    public static void load(File file, ImageView view) {
        load(file, view, Uri.fromFile(file).toString());
    }
    
    private WeakReference<ImageView> view;
    private File file;
    private String key;
    
    public ImageLoadTask(File file, ImageView view, String key) {
        this.view = new WeakReference<ImageView>(view);
        this.file = file;
        this.key = key;
    }
    
    public ImageLoadTask(File file, ImageView view) {
        this.view = new WeakReference<ImageView>(view);
        this.file = file;
        this.key = Uri.fromFile(file).toString();
    }
    
    /**
     * Blocks the background thread until resume() clears the flag. awaitUninterruptibly means
     * interrupting the thread does not end the wait. Because the block is synchronized on PAUSE,
     * other tasks queue on that monitor rather than on the condition. Returns true once unpaused.
     */
    private boolean pauseIfNeeded() {
        synchronized (PAUSE) {
            LOCK.lock();
            try {
                while (PAUSE.get()) {
                    COND.awaitUninterruptibly();
                }
            } finally {
                LOCK.unlock();
            }
            return true;
        }
    }
    
    /**
     * Does nothing if the view has been collected. Clearing the drawable keeps the old image from
     * showing during the load. An AsyncTask instance can execute only once.
     */
    public void load() {
        final ImageView v = getView();
        if (v != null) {
            ViewSync.setSyncTag(v, this.key);
            v.setImageDrawable(null);
            this.execute();
        }
    }
    
    @Override 
    protected void onPreExecute() {
        getView();
    }

    /**
     * The default is a no-op for files that already exist. Any exception is logged in
     * doInBackground and the load is dropped.
     */
    protected void generateIfNeeded(final File file, final String key) throws Exception {}
    
    protected File getFile() {
        return file;
    }
    
    protected String getKey() {
        return key;
    }
    
    protected ImageView getView() {
        return view.get();
    }
    
    @Override
    protected CacheableBitmapDrawable doInBackground(Void... params) {
        final ImageView v = this.getView();
        if (v == null) {
            return null;
        }
        // Stops early if the view was rebound to another key before work began.
        if (!ViewSync.isSyncTag(v, this.key)) {
            return null;
        }
        pauseIfNeeded();
        final BitmapLruCache cache = MelribexApplication.getApplication(v.getContext()).getBitmapCache();
        CacheableBitmapDrawable drawable = cache.get(this.key);
        // A cached drawable whose bitmap is no longer valid is ignored and decoded again from the
        // file.
        if (drawable != null && drawable.isBitmapValid()) {
            return drawable;
        }
        try {
            generateIfNeeded(this.file, this.key);
        } catch (final Exception e) {
            Log.e(TAG, "Error generating image", e);
            return null;
        }
        if (!this.file.exists()) {
            Log.w(TAG, "File " + this.file.getAbsolutePath() + " doesn't exist, skipping load");
            return null;
        }
        // The tag is checked again because generation may have been slow and the view reused
        // meanwhile.
        if (!ViewSync.isSyncTag(v, this.key)) {
            return null;
        }
        try {
            drawable = Graphics.read(v.getContext(), Uri.fromFile(this.file), this.key);
        } catch (final IOException ioe) {
            Log.e(TAG, "Error loading image", ioe);
            return null;
        }
        return drawable;
    }
    
    @Override
    protected void onPostExecute(CacheableBitmapDrawable result) {
        // A null result means the load was aborted or failed, so the view stays cleared.
        if (result == null) {
            return;
        }
        ImageView v = this.getView();
        if (v == null) {
            return;
        }
        if (ViewSync.isSyncTag(v, this.key)) {
            v.setImageDrawable(result);
        }
    }

}
