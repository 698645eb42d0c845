package com.dalviza.melribex.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.model.Melribex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Feed-side access to the network file cache of {@link com.dalviza.melribex.cache.NetworkCacheService}:
 * plays videos from the cache when they are there, and downloads the media of the items a list is
 * about to show, one at a time on a background thread.
 */
public final class NetworkCacheService {

    /**
     * How many items after the current one are prefetched.
     */
    private static final int PREFETCH_COUNT = 2;

    /**
     * Video width asked for, as the players ask for it.
     */
    private static final int VIDEO_SIZE = 640;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * URIs handed to the executor and not downloaded yet; also what resume() hands in again.
     */
    private static final Set<Uri> pending = new LinkedHashSet<>();

    private static List<Uri> lastPrefetch = new ArrayList<>();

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

    /**
     * Queues the videos and covers of the PREFETCH_COUNT items after position.
     */
    public static void prefetch(List<? extends Melribex> items, int position) {
        final List<Uri> uris = new ArrayList<>();
        for (int i = position + 1; i <= position + PREFETCH_COUNT && i < items.size(); i++) {
            if (i < 0 || items.get(i) == null) {
                continue;
            }
            final Melribex melribex = items.get(i);
            addRemote(uris, melribex.getVideoUri(VIDEO_SIZE));
            addRemote(uris, melribex.getCoverUri(VIDEO_SIZE));
        }
        synchronized (NetworkCacheService.class) {
            lastPrefetch = uris;
        }
        for (Uri uri : uris) {
            cache(uri);
        }
    }

    /**
     * Queues again what the last prefetch asked for and is not cached yet, for instance after the
     * downloads were cancelled while the screen was away.
     */
    public static void resume() {
        final List<Uri> uris;
        synchronized (NetworkCacheService.class) {
            uris = new ArrayList<>(lastPrefetch);
        }
        for (Uri uri : uris) {
            if (!com.dalviza.melribex.cache.NetworkCacheService.getCacheFile(uri).exists()) {
                cache(uri);
            }
        }
    }

    private static void addRemote(List<Uri> uris, Uri uri) {
        if (uri != null && isRemote(uri)) {
            uris.add(uri);
        }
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
