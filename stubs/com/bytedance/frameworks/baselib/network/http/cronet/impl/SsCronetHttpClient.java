/*
 * Stand-in for com.bytedance.frameworks.baselib.network.http.cronet.impl.SsCronetHttpClient of the
 * vendor network library (no source or artifact here; the real one runs on the Cronet native
 * stack). Requests go through HttpURLConnection; each one is timed into an HttpRequestInfo and
 * passed to the installed monitor hook, and its download feeds the ConnectionClassManager.
 */
package com.bytedance.frameworks.baselib.network.http.cronet.impl;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.IHttpClient;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.client.SsCall;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttnet.http.HttpRequestInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SsCronetHttpClient implements IHttpClient {
    private static final int TIMEOUT_MS = 15000;
    private static volatile SsCronetHttpClient instance;

    private SsCronetHttpClient() {
    }

    /**
     * The context is ignored, unlike the Cronet-based client, which needs it to set up its native
     * stack.
     */
    public static SsCronetHttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (SsCronetHttpClient.class) {
                if (instance == null) {
                    instance = new SsCronetHttpClient();
                }
            }
        }
        return instance;
    }

    @Override
    public SsCall newSsCall(final Request request) {
        return new SsCall() {
            private volatile HttpURLConnection connection;

            @Override
            public Response execute() throws IOException {
                return run(request);
            }

            @Override
            public void cancel() {
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect();
                }
            }

            private Response run(Request request) throws IOException {
                HttpRequestInfo info = HttpRequestInfo.createHttpRequestInfo();
                info.reqContext = request.getExtraInfo();
                String url = request.getUrl();
                NetworkParams.ApiProcessHook<?> apiHook = NetworkParams.getApiProcessHook();
                if (request.isAddCommonParam() && apiHook != null) {
                    url = apiHook.addCommonParams(url, true);
                }
                long start = System.currentTimeMillis();
                info.requestStart = start;
                try {
                    URL target = new URL(url);
                    long dnsStart = System.currentTimeMillis();
                    // This lookup is separate from the connection made below, so remoteIp and
                    // dnsTime come from it rather than from the request itself. The connection may
                    // reach another address of the same host, unlike a Cronet request, whose own
                    // metrics give these values.
                    info.remoteIp = InetAddress.getByName(target.getHost()).getHostAddress();
                    info.dnsTime = System.currentTimeMillis() - dnsStart;

                    HttpURLConnection c = (HttpURLConnection) target.openConnection();
                    connection = c;
                    c.setConnectTimeout(TIMEOUT_MS);
                    c.setReadTimeout(TIMEOUT_MS);
                    c.setRequestMethod(request.getMethod());
                    for (Header header : request.getHeaders()) {
                        c.addRequestProperty(header.getName(), header.getValue());
                    }
                    long connectStart = System.currentTimeMillis();
                    if (request.getBody() != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", request.getBody().mimeType());
                        c.connect();
                        info.connectTime = System.currentTimeMillis() - connectStart;
                        long sendStart = System.currentTimeMillis();
                        try (OutputStream out = c.getOutputStream()) {
                            request.getBody().writeTo(out);
                        }
                        info.sendTime = System.currentTimeMillis() - sendStart;
                        info.totalSendBytes = request.getBody().length();
                    } else {
                        c.connect();
                        info.connectTime = System.currentTimeMillis() - connectStart;
                    }

                    long waitStart = System.currentTimeMillis();
                    int status = c.getResponseCode();
                    info.responseBack = System.currentTimeMillis();
                    info.waitTime = info.responseBack - waitStart;

                    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int max = request.getMaxLength();
                        for (int n; (n = in.read(buffer)) >= 0; ) {
                            body.write(buffer, 0, n);
                            if (max > 0 && body.size() >= max) {
                                break;
                            }
                        }
                        in.close();
                    }
                    long end = System.currentTimeMillis();
                    info.completeReadResponse = end;
                    info.receiveTime = end - info.responseBack;
                    info.requestEnd = end;
                    info.totalTime = end - start;
                    info.totalReceivedBytes = body.size();
                    ConnectionClassManager.getInstance().addBandwidth(body.size(), Math.max(1, info.receiveTime));

                    List<Header> headers = new ArrayList<>();
                    for (Map.Entry<String, List<String>> entry : c.getHeaderFields().entrySet()) {
                        if (entry.getKey() != null) {
                            for (String value : entry.getValue()) {
                                headers.add(new Header(entry.getKey(), value));
                            }
                        }
                    }
                    String contentType = c.getContentType();
                    String reason = c.getResponseMessage();
                    c.disconnect();
                    if (status >= 400) {
                        monitorError(start, end, url, info, new IOException("HTTP " + status + " for " + url));
                    } else {
                        monitorOk(start, end, url, info);
                    }
                    return new Response(url, status, reason, headers,
                            new TypedByteArray(contentType, body.toByteArray()));
                } catch (IOException e) {
                    info.requestEnd = System.currentTimeMillis();
                    info.totalTime = info.requestEnd - start;
                    monitorError(start, info.requestEnd, url, info, e);
                    throw e;
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static void monitorOk(long start, long end, String url, HttpRequestInfo info) {
        NetworkParams.MonitorProcessHook<HttpRequestInfo> hook =
                (NetworkParams.MonitorProcessHook<HttpRequestInfo>) NetworkParams.getMonitorProcessHook();
        if (hook != null) {
            hook.monitorApiOk(start, end, url, null, info);
        }
    }

    @SuppressWarnings("unchecked")
    private static void monitorError(long start, long end, String url, HttpRequestInfo info, Throwable e) {
        NetworkParams.MonitorProcessHook<HttpRequestInfo> hook =
                (NetworkParams.MonitorProcessHook<HttpRequestInfo>) NetworkParams.getMonitorProcessHook();
        if (hook != null) {
            hook.monitorApiError(start, end, url, null, info, e);
        }
    }
}
