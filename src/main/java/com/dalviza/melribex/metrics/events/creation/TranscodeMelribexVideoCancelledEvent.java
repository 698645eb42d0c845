/*
 * Reports a cancelled transcode with a public property map that callers fill directly.
 * trackAmplitude and trackAppboy both send that same map.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class TranscodeMelribexVideoCancelledEvent extends AbstractMetricsEvent {
    private final String eventName = "Transcoder Melribex Cancelled";

    /**
     * If callers add nothing, the event is sent with an empty map.
     */
    public Map<String, Object> properties = new HashMap<>();

    public TranscodeMelribexVideoCancelledEvent() {

    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(eventName, properties);
        trackAppboy(eventName, properties);
    }
}
