/*
 * Reports an upload retry through trackAmplitude only, with a property map that the chained
 * builder fills.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class RetryUploadEvent extends AbstractMetricsEvent {

    private Map<String, Object> properties = new HashMap<>();

    public final RetryUploadEvent withMelribexNumber(int melribexNumber) {
        // A second call replaces the earlier number. Without any call, the map is sent empty.
        properties.put("Melribex Number", melribexNumber);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Retry Upload", properties);
    }
}
