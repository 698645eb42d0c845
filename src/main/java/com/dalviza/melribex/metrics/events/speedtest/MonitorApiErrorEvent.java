package com.dalviza.melribex.metrics.events.speedtest;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

/**
 * One request of the speed test that failed: how long it took, when it started, the API path,
 * the client's IP, the monitor URL, the HTTP status and extra JSON about the error.
 */
public class MonitorApiErrorEvent extends AbstractMetricsEvent {

    private final long startTimeMillis;
    private final long endTimeMillis;
    private final String uri;
    private final String ip;
    private final String sendCode;
    private final int status;
    private final String extra;

    public MonitorApiErrorEvent(long startTimeMillis, long endTimeMillis, String uri, String ip,
                           String sendCode, int status, String extra) {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.uri = uri;
        this.ip = ip;
        this.sendCode = sendCode;
        this.status = status;
        this.extra = extra;
    }

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().speedTestApiError(endTimeMillis - startTimeMillis, startTimeMillis,
                uri, ip, sendCode, status, extra);
    }
}
