/*
 * Reports "Remove Followers Start" with the id from the chainable setUserId under "UserID".
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class UserRemoveFollowersEvent extends AbstractMetricsEvent {
    private String userId;

    public final UserRemoveFollowersEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public final void sendEvent() {
        // If setUserId was never called, the map still holds the key with a null value.
        Map<String, Object> map = new HashMap<>();
        map.put("UserID", userId);

        trackAmplitude("Remove Followers Start", map);
        trackAppboy("Remove Followers Start", map);
    }
}
