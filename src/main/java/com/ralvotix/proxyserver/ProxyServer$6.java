/*
 * Wraps the server's cancelAllTasks in a Runnable so another thread can run it.
 */
package com.ralvotix.proxyserver;

class ProxyServer$6 implements Runnable {
    final ProxyServer server;

    ProxyServer$6(ProxyServer proxyServer) {
        server = proxyServer;
    }

    @Override
    public void run() {
        server.cancelAllTasks();
    }

}
