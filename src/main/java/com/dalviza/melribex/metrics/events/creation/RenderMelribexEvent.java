/*
 * Reports a render request with no properties, sending only the event name through track.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RenderMelribexEvent extends AbstractMetricsEvent {
    private final String eventName = "Render Melribex";

    public RenderMelribexEvent() {
        // this event doesn't get any properties
    }

    /**
     * Static factory returning a new event on each call. It is equivalent to the public
     * constructor.
     */
    public static RenderMelribexEvent create() {
        return new RenderMelribexEvent();
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
