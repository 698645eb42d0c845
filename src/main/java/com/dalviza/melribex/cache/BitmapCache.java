/*
 * Keeps CachedBitmapDrawable objects in memory by string key, measured in bitmap bytes, up to a
 * sixth of the heap limit. put raises a drawable's retainCount while the cache holds it. Whenever
 * the LruCache drops an entry, through eviction, replacement or removal, entryRemoved lowers that
 * count and asks the drawable to schedule its recycle, which only happens once it is neither
 * retained nor displayed. The public methods are synchronized on this object.
 */
package com.dalviza.melribex.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.util.Map;

public class BitmapCache {

    private LruCache<String, CachedBitmapDrawable> cache;
    private Resources resources;

    public BitmapCache(Resources resources) {
        // A sixth of the heap limit, e.g. 192 MB gives 32 MB.
        this(resources, (int) (Runtime.getRuntime().maxMemory() / 6));
    }

    private BitmapCache(Resources resources, int cacheSize) {
        this.resources = resources;

        cache = new LruCache<String, CachedBitmapDrawable>(cacheSize) {

            @Override
            protected int sizeOf(String key, CachedBitmapDrawable value) {
                // A recycled or missing bitmap counts as zero bytes.
                if (!value.isBitmapValid()) {
                    return 0;
                }

                final Bitmap bitmap = value.bitmap;
                // The cache size will be measured in bytes rather than number of items.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() :
                        bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CachedBitmapDrawable oldValue, CachedBitmapDrawable newValue) {
                // This undoes the increment made in put, for every way an entry can leave.
                oldValue.retainCount.decrementAndGet();
                oldValue.scheduleRecycle(false);
            }
        };
    }

    /**
     * The drawable cached under key, or null.
     */
    public final synchronized CachedBitmapDrawable get(String key) {
        return cache.get(key);
    }

    /**
     * Caches drawable under key; the cache holds it (retains it) until it is evicted or replaced.
     */
    public final synchronized CachedBitmapDrawable put(String key, CachedBitmapDrawable drawable) {
        // Retaining before put means that putting the same drawable again under its key leaves it
        // retained after entryRemoved's decrement, so it is not recycled.
        drawable.retainCount.incrementAndGet();
        cache.put(key, drawable);
        return drawable;
    }

    private synchronized CachedBitmapDrawable removeDrawable(String key) {
        return cache.remove(key);
    }

    public final synchronized void evictUnused() {
        // snapshot returns a copy, so removing entries inside the loop does not disturb the
        // iteration.
        for (Map.Entry<String, CachedBitmapDrawable> entry : cache.snapshot().entrySet()) {
            CachedBitmapDrawable drawable = entry.getValue();
            // Drawables still on screen stay; removal goes through entryRemoved, which releases
            // the cache's hold.
            if (drawable == null || !drawable.isInUse()) {
                removeDrawable(entry.getKey());
            }
        }
    }

}
