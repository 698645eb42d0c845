/*
 * Stand-in for com.ralvotix.proxyserver.Proxy of the vendor video proxy (no source or artifact
 * here): the HTTP client the proxy fetches videos with.
 */
package com.ralvotix.proxyserver;

import okhttp3.OkHttpClient;

final class Proxy {
    private static OkHttpClient client;

    private Proxy() {
    }

    static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
