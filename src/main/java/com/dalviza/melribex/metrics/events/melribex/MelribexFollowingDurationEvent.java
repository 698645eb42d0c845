/*
 * Measures a call to the following feed endpoint. It sends the duration to Amplitude, then reports
 * the endpoint path, duration and retry flag to TTEventUtils httpRequest.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexFollowingDurationEvent extends AbstractMetricsEvent {
    /**
     * The base path, which appendPath can extend before sending.
     */
    private String endpoint = "/users/self/feed";
    public long durationMs;
    public boolean retry;

    /**
     * Each call adds a segment, so appendPath("a") then appendPath("b") gives
     * "/users/self/feed/a/b". A null or empty path leaves the endpoint unchanged.
     */
    public final MelribexFollowingDurationEvent appendPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            endpoint += "/" + path;
        }
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Following endpoint Time", "duration", durationMs);
        // retry is sent as 1 or 0. The last two arguments are always null and 0.
        TTEventUtils.getInstance().events().httpRequest(endpoint, durationMs, retry ? 1 : 0, null, 0);
    }
}
