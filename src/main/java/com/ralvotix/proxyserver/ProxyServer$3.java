/*
 * Cancels each download task in the server's downloadTasks map, then clears the map, holding the
 * map's lock throughout.
 */
package com.ralvotix.proxyserver;

import java.util.Map;

class ProxyServer$3 implements Runnable {
    ProxyServer server;

    @Override
    public void run() {
        synchronized (server.downloadTasks) {
            for (Map.Entry<String, DownloadTask> ent : server.downloadTasks.entrySet()) {
                ent.getValue().cancel();
            }
            server.downloadTasks.clear();
        }
    }

}
