/*
 * Supplies what SpeedTest needs from the host app: sinks for SLA and API-error reports, the
 * OkHttpClient for plain fetches, and parsing of response text into objects.
 */
package com.ss.android.common.speedtest;

import okhttp3.OkHttpClient;

public interface SpeedTestHook {

    //上报 sla
    void monitorSLA(long start_time, long end_time, String api, String clientIp, String monitorUrl, int status, String extra);

    void monitorApiError(long start_time, long end_time, String api, String clientIp, String monitorUrl, int status, String extra);

    OkHttpClient getOkHttpClient();

    <T> T asObject(Class<T> clz, String result);

}
