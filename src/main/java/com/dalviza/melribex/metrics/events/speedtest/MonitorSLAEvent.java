package com.dalviza.melribex.metrics.events.speedtest;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

/**
 * One request timed by the speed test (its service-level report): how long it took, when it
 * started, the API path, the client's IP, the monitor URL, the HTTP status and extra JSON.
 */
public class MonitorSLAEvent extends AbstractMetricsEvent {

    private final long startTimeMillis;
    private final long endTimeMillis;
    private final String uri;
    private final String ip;
    private final String sendCode;
    private final int status;
    private final String extra;

    public MonitorSLAEvent(long startTimeMillis, long endTimeMillis, String uri, String ip,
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
        TTEventUtils.getInstance().events().speedTestResult(endTimeMillis - startTimeMillis, startTimeMillis,
                uri, ip, sendCode, status, extra);
    }
}
