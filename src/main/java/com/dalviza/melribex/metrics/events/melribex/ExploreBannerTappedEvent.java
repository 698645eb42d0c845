/*
 * Sends "Explore Banner Tapped" to Amplitude only, with whatever properties callers put in the
 * map.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class ExploreBannerTappedEvent extends AbstractMetricsEvent {

    /**
     * Starts empty, and an empty map still sends the event.
     */
    public Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("Explore Banner Tapped", properties);
    }
}
