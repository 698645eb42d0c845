/*
 * Stand-in for com.ralvotix.proxyserver.Preloader of the vendor video proxy (no source or artifact
 * here): downloads the start of a video into the proxy's cache before it is played, as a download
 * task the proxy takes over when the player asks for the video.
 */
package com.ralvotix.proxyserver;

import android.text.TextUtils;

import com.ralvotix.proxyserver.util.MD5;
import com.ralvotix.proxyserver.util.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Preloader {
    /** How much of a video is preloaded: 800 KB. */
    static final int PRELOAD_BYTES = 800 * 1024;
    private static volatile Preloader instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private Preloader() {
    }

    public static Preloader getInstance() {
        if (instance == null) {
            synchronized (Preloader.class) {
                if (instance == null) {
                    instance = new Preloader();
                }
            }
        }
        return instance;
    }

    /**
     * Starts preloading the video of originalUrl from the given URLs, unless the proxy has no cache
     * yet or a download of it is already running.
     */
    public void preload(String originalUrl, String... urls) {
        final ProxyServer server = ProxyServer.getInstance();
        final List<String> list = Util.toList(urls);
        final String key = MD5.hash(originalUrl);
        if (TextUtils.isEmpty(key) || list == null || server.cache == null || server.database == null) {
            return;
        }
        synchronized (server.downloadTasks) {
            DownloadTask running = server.downloadTasks.get(key);
            if (running != null && !running.isCancelled() && !running.isFinished()) {
                return;
            }
            DownloadTask task = new DownloadTask(server.httpClient, key, key, list, server.cache,
                    server.database, PRELOAD_BYTES, null, new DownloadTask.Callback() {
                @Override
                public void onFinished(String finishedKey) {
                    synchronized (server.downloadTasks) {
                        server.downloadTasks.remove(finishedKey);
                    }
                }
            });
            server.downloadTasks.put(key, task);
            executor.execute(task);
        }
    }

    /**
     * Stops the preload of originalUrl's video, if one is running.
     */
    public void cancel(String originalUrl) {
        final ProxyServer server = ProxyServer.getInstance();
        final String key = MD5.hash(originalUrl);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (server.downloadTasks) {
            DownloadTask task = server.downloadTasks.remove(key);
            if (task != null && !task.isCancelled() && !task.isFinished()) {
                task.cancel();
            }
        }
    }
}
