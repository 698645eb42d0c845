/*
 * Reports a blocked render with a caller-supplied reason, sent through trackAmplitudeArgs alone.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RenderBlockedEvent extends AbstractMetricsEvent {
    private final String eventName = "Render Blocked";

    /**
     * Stays null and is sent as such unless assigned before sending.
     */
    public String reason;

    public RenderBlockedEvent() {

    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Reason", reason);
    }
}
