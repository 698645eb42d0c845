package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Callers fill params before sending; the same map instance goes to both trackers.
 */
public class UserUnFollowEvent extends AbstractMetricsEvent {
    public Map<String, Object> params = new HashMap<>();

    /**
     * Records the id of the other user under "UserId" and returns this, for chaining.
     */
    public final UserUnFollowEvent setUserId(String userId) {
        params.put("UserId", userId);
        return this;
    }

    @Override
    public final void sendEvent() {
        trackAmplitude("UnFollow", this.params);
        trackAppboy("UnFollow", this.params);
    }
}
