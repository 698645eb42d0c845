/*
 * Sends "DM Room Started" to both Amplitude and Appboy with the same caller-filled properties map.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class DMRoomStartedEvent extends AbstractMetricsEvent {

    /**
     * Starts empty. Callers add entries before sending, and both trackers get this same map.
     */
    public Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("DM Room Started", properties);
        trackAppboy("DM Room Started", properties);
    }
}
