/*
 * Process-wide holder of a video-caching enabled flag, created lazily on the first getInstance
 * call, plus static helpers that build a disk cache in the app's external cache directory and hand
 * preload requests to the proxy server's Preloader. The flag and the helpers do not read each
 * other.
 */
package com.dalviza.melribex.player;

import android.content.Context;
import android.net.Uri;

import com.ralvotix.proxyserver.Preloader;
import com.ralvotix.proxyserver.cache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoCache {
    private static volatile VideoCache instance;

    public AtomicBoolean enabled = new AtomicBoolean(false);

    public static VideoCache getInstance() {
        if (instance == null) {
            synchronized (VideoCache.class) {
                // Double-checked locking: the volatile field lets the unlocked first check see a
                // fully built instance, and the locked second check stops two threads from each
                // creating one.
                if (instance == null) {
                    instance = new VideoCache();
                }
            }
        }
        return instance;
    }

    public static DiskLruCache createDiskCache(Context context) {
        DiskLruCache instance = null;
        File videoCacheDir = new File(context.getExternalCacheDir(), "video-cache");
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }
        try {
            // Returns null when the DiskLruCache constructor throws IOException; init runs only on
            // a constructed cache.
            instance = new DiskLruCache(videoCacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (instance != null) {
            instance.init();
        }
        return instance;
    }

    public static void preload(String url, Uri uri) {
        // Both the URL and the Uri's string form are passed on, while cancelPreload uses the URL
        // alone.
        Preloader.getInstance().preload(url, uri.toString());
    }

    public static void cancelPreload(String url) {
        Preloader.getInstance().cancel(url);
    }
}
