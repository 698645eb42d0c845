/*
 * Stand-in for com.bytedance.frameworks.baselib.network.http.impl.SSCookieHandler of the vendor
 * network library (no source or artifact here): lets the Java HTTP stack share the WebView's
 * cookie store.
 */
package com.bytedance.frameworks.baselib.network.http.impl;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SSCookieHandler extends CookieHandler {
    private final CookieManager cookieManager;

    public SSCookieHandler(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String cookies = cookieManager != null && uri != null ? cookieManager.getCookie(uri.toString()) : null;
        if (cookies == null || cookies.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        if (cookieManager == null || uri == null || responseHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                for (String value : header.getValue()) {
                    cookieManager.setCookie(uri.toString(), value);
                }
            }
        }
    }
}
