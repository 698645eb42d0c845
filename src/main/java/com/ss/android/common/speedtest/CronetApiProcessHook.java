/*
 * Appends AppLog's common parameters only to URLs that contain "/get_domains/", leaving every
 * other URL as it is; the ok, error, init and putCommonParams callbacks do nothing.
 */
package com.ss.android.common.speedtest;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.ss.android.common.applog.AppLog;

import java.util.Map;

class CronetApiProcessHook implements NetworkParams.ApiProcessHook<HttpRequestInfo> {

    @Override
    public void handleApiOk(String path, long requestBegin, HttpRequestInfo requestInfo) {
    }

    @Override
    public void handleApiError(String path, Throwable e, long requestBegin, HttpRequestInfo requestInfo) {
    }

    @Override
    public void onTryInit() {
    }

    @Override
    public String addCommonParams(String url, boolean isApi) {
        //检查Url中的domains是否需要加公共参数
        if (url != null && url.contains("/get_domains/")) {
            // A null url skips the check and comes back as null, and any url without that segment
            // comes back unchanged.
            url = AppLog.addCommonParams(url, isApi);
        }
        return url;
    }

    public void putCommonParams(Map<String, String> commonParams, boolean isBdAddition) {
    }
}
