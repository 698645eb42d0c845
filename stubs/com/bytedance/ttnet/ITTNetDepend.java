/*
 * Stand-in for com.bytedance.ttnet.ITTNetDepend of the vendor network library TTNet (no source or
 * artifact here): what the host app supplies to the library.
 */
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface ITTNetDepend {
    Context getContext();

    void onAppConfigUpdated(Context context, JSONObject data);

    Address getLocationAdress(Context context);

    String executeGet(int timeout, String url) throws Exception;

    boolean isCronetPluginInstalled();

    int checkHttpRequestException(Throwable e, String[] hosts);

    void monitorLogSend(String status, JSONObject log);

    String getProviderString(Context context, String key, String defaultValue);

    void saveMapToProvider(Context context, Map<String, ?> map);

    int getProviderInt(Context context, String key, int defaultValue);

    String[] getConfigServers();

    String getHostSuffix();

    String getApiIHostPrefix();
}
