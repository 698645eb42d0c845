/*
 * Server-side API exception that also carries the request URL; a null or empty URL is stored as an
 * empty string, so getUrl never returns null.
 */
package com.ss.android.ugc.core.network;

import android.text.TextUtils;

import com.bytedance.ies.api.exceptions.server.ApiServerException;

public class CustomApiServerException extends ApiServerException {
    private String url;

    public CustomApiServerException(final int code, String url) {
        super(code);
        if (TextUtils.isEmpty(url)) {
            this.url = "";
        } else {
            this.url = url;
        }
    }

    public String getUrl() {
        return url;
    }
}
