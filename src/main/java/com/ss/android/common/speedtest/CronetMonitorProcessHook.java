/*
 * Turns each finished network request reported by the TTNet monitor callbacks into a JSON "extra"
 * record and forwards it to SpeedTest as an SLA report, plus an API-error report for failures.
 * Both monitor entry points first collect the request's index and httpIndex, then
 * packageRequestParams adds the timings and byte counts from HttpRequestInfo, then onApiSuccess or
 * onApiError appends client type, bandwidth quality and download speed and calls
 * SpeedTest.getInstance(). SpeedTest.init must therefore have run: without an instance the
 * forwarding throws, and the monitor method catches and prints it. Reports are sent only while
 * NetworkUtils says the network is available.
 */
package com.ss.android.common.speedtest;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;
import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class CronetMonitorProcessHook implements NetworkParams.MonitorProcessHook<HttpRequestInfo> {
    /**
     * The status passed with every success report; success reports never go through
     * checkHttpRequestException.
     */
    private static final int SC_OK = 200;
    private static final String KEY_TIMING_SSL = "timing_ssl";
    private static final String CONFIG_RETRY_EQUALS_B = "&config_retry=b";
    private static final String KEY_LOG_CONFIG_RETRY = "log_config_retry";
    private static final String CLIENT_CRONET = "CronetClient";
    private static final String KEY_COMPLETE_READ_RESPONSE = "completeReadResponse";
    private static final String KEY_REQUEST_END = "requestEnd";
    private static final String KEY_TIMING_WAITING = "timing_waiting";
    private static final String KEY_TIMING_RECEIVE = "timing_receive";
    private static final String KEY_RECYCLER_COUNT = "recycleCount";
    private static final String KEY_TIMING_DNS = "timing_dns";
    private static final String KEY_TIMING_CONNECT = "timing_connect";
    private static final String KEY_TIMING_SEND = "timing_send";
    private static final String KEY_TIMING_TOTAL = "timing_total";
    private static final String KEY_TIMING_IS_SOCKET_REFUSED = "timing_isSocketReused";
    private static final String KEY_TIMING_TOTAL_SEND_BYTES = "timing_totalSendBytes";
    private static final String KEY_TIMING_TOTAL_RECEIVED_BYTES = "timing_totalReceivedBytes";
    private static final String KEY_REQUEST_START = "requestStart";
    private static final String KEY_RESPONSE_BACK = "responseBack";
    private static final String KEY_TIMING_REMOTE_IP = "timing_remoteIP";
    private static final String KEY_NET_CLIENT_TYPE = "netClientType";
    private static final String KEY_ERROR_DESC = "errorDesc";
    private static final String KEY_NETWORK_QUALITY = "networkQuality";
    private static final String KEY_DOWNLOAD_SPEED = "downloadSpeed";
    private static final String KEY_HTTP_INDEX = "httpIndex";
    private static final String KEY_INDEX = "index";
    private static final String KEY_TRACE_CACHE = "trace_cache";
    private static final String KEY_DOWNLOAD = "download";
    /**
     * Read only by the network-availability checks that gate reporting.
     */
    private Context mContext;

    CronetMonitorProcessHook(Context context) {
        HttpRequestInfo.createHttpRequestInfo();
        mContext = context;
    }

    @Override
    public void monitorApiError(long requestBeginTs, long requestEndTs, String path, String sdkMonitorUrl, HttpRequestInfo requestInfo, Throwable e) {
        try {
            // No error is reported unless NetworkUtils.isNetworkAvailable(mContext) is true, and onApiError checks
            // it again.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                JSONObject jsonObject = new JSONObject();
                // ips[0] takes requestInfo.remoteIp and stays null when requestInfo is null.
                String[] ips = new String[1];
                if (TextUtils.isEmpty(ips[0])) {
                    if (requestInfo != null) {
                        ips[0] = requestInfo.remoteIp;
                        if (requestInfo.reqContext != null) {
                            // The cast requires requestInfo.reqContext to be a RequestContext. Any other
                            // type throws and is caught below, so the report is dropped. index and
                            // httpIndex are added only when positive, so zero or negative values
                            // leave those keys out.
                            if (((RequestContext) requestInfo.reqContext).index > 0) {
                                jsonObject.put(KEY_INDEX, ((RequestContext) requestInfo.reqContext).index);
                            }
                            if (((RequestContext) requestInfo.reqContext).httpIndex > 0) {
                                jsonObject.put(KEY_HTTP_INDEX, ((RequestContext) requestInfo.reqContext).httpIndex);
                            }
                        }
                    }
                }
                // Runs even when requestInfo is null, so such a failure still reaches onApiError
                // with an empty extra and a null client IP.
                packageRequestParams(requestInfo,jsonObject);
                // ips[0] becomes clientIp, which is used both in the reports and as the host array
                // for status classification.
                onApiError(requestBeginTs, requestEndTs, path, sdkMonitorUrl, ips[0], requestInfo, e, jsonObject);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Unlike monitorApiError there is no network check here; onApiSuccess does it, so the extra is
     * built even when nothing is sent. A null path throws on contains, and the catch drops the
     * whole report.
     */
    @Override
    public void monitorApiOk(long requestBeginTs, long requestEndTs, String path, String sdkMonitorUrl, HttpRequestInfo requestInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            String[] ips = new String[1];

            // The match is a plain substring test, so the marker must appear exactly as
            // "&config_retry=b", including the leading ampersand, to set log_config_retry to 1.
            if (path.contains(CONFIG_RETRY_EQUALS_B)) {
                jsonObject.put(KEY_LOG_CONFIG_RETRY, 1);
            }
            if (TextUtils.isEmpty(ips[0])) {
                if (requestInfo != null) {
                    ips[0] = requestInfo.remoteIp;
                    // Same cast and positive-only rule as in monitorApiError: a reqContext that is
                    // not a RequestContext throws and cancels the success report.
                    if (requestInfo.reqContext != null) {
                        if (((RequestContext) requestInfo.reqContext).index > 0) {
                            jsonObject.put(KEY_INDEX, ((RequestContext) requestInfo.reqContext).index);
                        }
                        if (((RequestContext) requestInfo.reqContext).httpIndex > 0) {
                            jsonObject.put(KEY_HTTP_INDEX, ((RequestContext) requestInfo.reqContext).httpIndex);
                        }
                    }
                }
            }
            packageRequestParams(requestInfo,jsonObject);
            onApiSuccess(requestBeginTs,requestEndTs,path,sdkMonitorUrl, ips[0], requestInfo,jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when either argument is null. If a put throws JSONException, the keys already
     * written stay, the remaining ones are skipped, and the caller still sends the report.
     */
    private void packageRequestParams(HttpRequestInfo  requestInfo, JSONObject jsonObject) {
        if (requestInfo == null || jsonObject == null) {
            return;
        }
        try {
            jsonObject.put(KEY_REQUEST_START,requestInfo.requestStart);
            jsonObject.put(KEY_RESPONSE_BACK,requestInfo.responseBack);
            jsonObject.put(KEY_COMPLETE_READ_RESPONSE,requestInfo.completeReadResponse);
            jsonObject.put(KEY_REQUEST_END,requestInfo.requestEnd);
            jsonObject.put(KEY_RECYCLER_COUNT,requestInfo.recycleCount);
            jsonObject.put(KEY_TIMING_DNS,requestInfo.dnsTime);
            jsonObject.put(KEY_TIMING_CONNECT,requestInfo.connectTime);
            jsonObject.put(KEY_TIMING_SSL, requestInfo.sslTime);
            jsonObject.put(KEY_TIMING_SEND,requestInfo.sendTime);
            jsonObject.put(KEY_TIMING_WAITING,requestInfo.waitTime);
            jsonObject.put(KEY_TIMING_RECEIVE,requestInfo.receiveTime);
            jsonObject.put(KEY_TIMING_TOTAL,requestInfo.totalTime);
            jsonObject.put(KEY_TIMING_IS_SOCKET_REFUSED,requestInfo.isSocketReused);
            jsonObject.put(KEY_TIMING_TOTAL_SEND_BYTES,requestInfo.totalSendBytes);
            jsonObject.put(KEY_TIMING_TOTAL_RECEIVED_BYTES,requestInfo.totalReceivedBytes);
            // The remote IP is written here as well, so it appears both inside extra and as the
            // separate clientIp argument.
            jsonObject.put(KEY_TIMING_REMOTE_IP,requestInfo.remoteIp);
            // trace_cache is always present in the record, as an empty string when
            // requestInfo.traceCache is null.
            if (requestInfo.traceCache != null){
                jsonObject.put(KEY_TRACE_CACHE,requestInfo.traceCache);
            } else{
                jsonObject.put(KEY_TRACE_CACHE,"");
            }

            jsonObject.put(KEY_DOWNLOAD,requestInfo.download);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When called with a null extra, a fresh object carries only the three fields added here. The
     * SLA sample is always sent with status 200 and the extra serialised to a string.
     */
    private void onApiSuccess(long requestBegin, long requestEnd, String path,String sdkMonitorUrl,String clientIp, HttpRequestInfo requestInfo,  JSONObject extra) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (extra == null) {
                extra = new JSONObject();
            }
            try {
                extra.put(KEY_NET_CLIENT_TYPE, CLIENT_CRONET);
                extra.put(KEY_NETWORK_QUALITY, ConnectionClassManager.getInstance().getCurrentBandwidthQuality().toString());
                // The speed in kbit/s is truncated by the int cast; for example 1534.8 is stored
                // as 1534.
                extra.put(KEY_DOWNLOAD_SPEED,(int)ConnectionClassManager.getInstance().getDownloadKBitsPerSecond());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // clientIp may be null here when requestInfo was null.
            SpeedTest.getInstance().monitorSLA(requestBegin, requestEnd, path, clientIp, sdkMonitorUrl, SC_OK, extra.toString());
        }
    }

    /**
     * With a null Throwable the extra gets no error, quality or client-type fields. The status is
     * still classified, and both reports are still sent.
     */
    private void onApiError(long requestBegin, long requestEnd, String path,String sdkMonitorUrl, String clientIp, HttpRequestInfo requestInfo, Throwable e, JSONObject extra) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (extra == null) {
                extra = new JSONObject();
            }

            if (e != null) {
                Logger.w("api_all", e.toString() + " url:" + path);
                try {
                    extra.put(KEY_ERROR_DESC, e.toString());
                    extra.put(KEY_NETWORK_QUALITY, ConnectionClassManager.getInstance().getCurrentBandwidthQuality().toString());
                    extra.put(KEY_DOWNLOAD_SPEED,(int)ConnectionClassManager.getInstance().getDownloadKBitsPerSecond());
                    extra.put(KEY_NET_CLIENT_TYPE, CLIENT_CRONET);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // clientIp is wrapped as a one-element host array, which may hold null, and the
            // returned status is passed through unchanged.
            int status = AppLog.checkHttpRequestException(e, new String[]{clientIp});
            // The same status and extra string go first to the SLA sink and then to the API-error
            // sink.
            SpeedTest.getInstance().monitorSLA(requestBegin, requestEnd, path, clientIp, sdkMonitorUrl, status, extra.toString());

            SpeedTest.getInstance().monitorApiError(requestBegin, requestEnd, path, clientIp, sdkMonitorUrl, status, extra.toString());
        }
    }
}
