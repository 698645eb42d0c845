/*
 * Reports how long a recommendation request took. The request id and duration go to
 * trackAmplitudeArgs, and the request path, duration and cached flag go to httpRequest.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class MelribexRecommendationDurationEvent extends AbstractMetricsEvent {
    /**
     * Static, so it is shared by every instance in the process. Only the first sendEvent to flip
     * it sends 1 as the last httpRequest argument; every later one sends 0. compareAndSet keeps
     * this to a single winner across threads.
     */
    private static AtomicBoolean firstRequest = new AtomicBoolean(true);
    public long duration;
    public boolean cached;
    public String requestId;
    private String path = "/flipagrams/recommended";

    /**
     * Appends one segment per call: "a" and then "b" gives /flipagrams/recommended/a/b. A null or
     * empty suffix leaves the path unchanged.
     */
    public final MelribexRecommendationDurationEvent withPathSuffix(String pathSuffix) {
        if (!TextUtils.isEmpty(pathSuffix)) {
            this.path = path + "/" + pathSuffix;
        }

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(
                "Recommendation Time",
                "Request Id", this.requestId,
                "duration", this.duration);
        TTEventUtils.getInstance()
                .events()
                .httpRequest(
                        path,
                        duration,
                        cached ? 1 : 0,
                        null,
                        firstRequest.compareAndSet(true, false) ? 1 : 0);
    }
}
