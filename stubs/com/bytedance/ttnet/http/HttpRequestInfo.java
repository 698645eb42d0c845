/*
 * Stand-in for com.bytedance.ttnet.http.HttpRequestInfo of the vendor network library TTNet (no
 * source or artifact here): the timings and sizes measured for one request. Times are
 * milliseconds (timestamps from System.currentTimeMillis()).
 */
package com.bytedance.ttnet.http;

public class HttpRequestInfo {
    public String remoteIp;
    /** A RequestContext, or null. */
    public Object reqContext;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long waitTime;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long totalSendBytes;
    public long totalReceivedBytes;
    public String traceCache;
    public boolean download;

    public static HttpRequestInfo createHttpRequestInfo() {
        return new HttpRequestInfo();
    }
}
