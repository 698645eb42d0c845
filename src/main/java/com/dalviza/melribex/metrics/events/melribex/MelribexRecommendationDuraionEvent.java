/*
 * Times a recommendation request. Callers fill duration, recommended and requestId, may extend the
 * endpoint with appendPath, and sendEvent then reports the timing through trackEvent and as an
 * HTTP request record through TTEventUtils.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexRecommendationDuraionEvent extends AbstractMetricsEvent {

    public long duration;
    public boolean recommended;
    public String requestId;
    private String endpoint;

    public MelribexRecommendationDuraionEvent() {
        // Every endpoint starts from this base path before any appendPath calls.
        endpoint = "/flipagrams/recommended";
    }

    /**
     * Each call appends one segment: appendPath("abc") turns /flipagrams/recommended into
     * /flipagrams/recommended/abc, and a null or empty path leaves the endpoint unchanged.
     */
    public final MelribexRecommendationDuraionEvent appendPath(String path) {
        if (!TextUtils.isEmpty(path)){
            endpoint += "/" + path;
        }
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackEvent("Recommendation Time", "Request Id", requestId, "duration", duration);

        // Duration is sent as a decimal string and recommended as "Y" or "N".
        TTEventUtils.getInstance().events().httpRequest(endpoint, duration + "", recommended ? "Y" : "N", null);
    }

}
