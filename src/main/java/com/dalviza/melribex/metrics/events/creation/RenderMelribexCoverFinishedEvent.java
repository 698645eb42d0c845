/*
 * Reports that rendering a cover finished. It has no properties and sends only its name through
 * the base class's track call.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RenderMelribexCoverFinishedEvent extends AbstractMetricsEvent {
    private final String eventName = "Render Melribex Cover Finished";

    public RenderMelribexCoverFinishedEvent(
    ) {
        // this event doesn't get any properties
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
