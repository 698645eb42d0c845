package com.dalviza.melribex.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviza.melribex.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Feed-side access to the network file cache of {@link com.dalviza.melribex.cache.NetworkCacheService}:
 * plays videos from the cache when they are there, and downloads the ones that are not, one at a
 * time on a background thread.
 */
public final class NetworkCacheService {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * URIs handed to the executor and not downloaded yet.
     */
    private static final Set<Uri> pending = new LinkedHashSet<>();

    private NetworkCacheService() {
    }

    /**
     * A file URI of the cached copy of uri, or null when it is not cached (yet); in that case the
     * download is queued.
     */
    public static Uri getCachedUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No uri to look up");
        }
        if (!isRemote(uri)) {
            return uri;
        }
        final File cacheFile = com.dalviza.melribex.cache.NetworkCacheService.getCacheFile(uri);
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return Uri.fromFile(cacheFile);
        }
        cache(uri);
        return null;
    }

    /**
     * Sets the cached copy of uri as the data source of the player, or uri itself when it is not
     * cached.
     */
    public static void setDataSource(MediaPlayer mediaPlayer, Context context, Uri uri) throws IOException {
        final Uri cachedUri = getCachedUri(uri);
        mediaPlayer.setDataSource(context, cachedUri != null ? cachedUri : uri);
    }

    public static void loadImage(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    private static boolean isRemote(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    private static void cache(final Uri uri) {
        synchronized (pending) {
            if (!pending.add(uri)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    com.dalviza.melribex.cache.NetworkCacheService.cacheUri(uri);
                } catch (RuntimeException e) {
                    Log.w("Fg/NetworkCacheService", "Error caching " + uri, e);
                } finally {
                    synchronized (pending) {
                        pending.remove(uri);
                    }
                }
            }
        });
    }
}
