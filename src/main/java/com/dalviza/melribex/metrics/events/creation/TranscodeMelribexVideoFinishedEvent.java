/*
 * Reports a finished transcode through trackAmplitude and trackAppboy. Properties come from the
 * public map and from withDuration, and both calls send the same map.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class TranscodeMelribexVideoFinishedEvent extends AbstractMetricsEvent {
    private final String eventName = "Transcoder Melribex Finished";

    public Map<String, Object> properties = new HashMap<>();

    public TranscodeMelribexVideoFinishedEvent(
    ) {
    }

    public final TranscodeMelribexVideoFinishedEvent withDuration(long duration) {
        // Stored under DURATION as a boxed Long. A second call replaces the first value, and
        // without any call the key is absent.
        properties.put("DURATION", duration);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(eventName, properties);
        trackAppboy(eventName, properties);
    }
}
