/*
 * Sends "DM Screen Completed" to both Amplitude and Appboy, passing the one caller-filled
 * properties map to each.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class DMScreenCompletedEvent extends AbstractMetricsEvent {

    /**
     * Starts empty. Entries added before sending go to both trackers unchanged.
     */
    public Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("DM Screen Completed", properties);
        trackAppboy("DM Screen Completed", properties);
    }
}
