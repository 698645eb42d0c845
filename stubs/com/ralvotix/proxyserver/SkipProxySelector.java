/*
 * Stand-in for com.ralvotix.proxyserver.SkipProxySelector of the vendor video proxy (no source or
 * artifact here): keeps connections to the local proxy server off any system proxy, and leaves
 * every other address to the selector that was the default before.
 */
package com.ralvotix.proxyserver;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class SkipProxySelector extends ProxySelector {
    private static volatile String host;
    private static volatile int port = -1;
    private static SkipProxySelector installed;

    private final ProxySelector previous;

    private SkipProxySelector(ProxySelector previous) {
        this.previous = previous;
    }

    /**
     * Records the local server's address and makes this selector the default one.
     */
    static synchronized void setHostAndPort(String host, int port) {
        SkipProxySelector.host = host;
        SkipProxySelector.port = port;
        if (installed == null) {
            installed = new SkipProxySelector(ProxySelector.getDefault());
            ProxySelector.setDefault(installed);
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri != null && host != null && host.equalsIgnoreCase(uri.getHost()) && uri.getPort() == port) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
        if (previous != null) {
            previous.connectFailed(uri, address, e);
        }
    }
}
