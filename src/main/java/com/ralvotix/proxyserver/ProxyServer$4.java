/*
 * Stops one URL's download: the URL's MD5 hash is the map key, so the task under it is removed and
 * cancelled if still running.
 */
package com.ralvotix.proxyserver;

import android.text.TextUtils;

import com.ralvotix.proxyserver.util.MD5;

class ProxyServer$4 implements Runnable {
    String url;
    ProxyServer proxyServer;

    @Override
    public void run() {
        final ProxyServer server = proxyServer;
        final String videoId = MD5.hash(url);
        // An empty hash can match no key, so nothing happens.
        if (TextUtils.isEmpty(videoId)) return;
        synchronized (server.downloadTasks) {
            DownloadTask task = server.downloadTasks.remove(videoId);
            if (task != null && !task.isCancelled() && !task.isFinished()) {
                task.cancel();
            }
        }
    }
}
