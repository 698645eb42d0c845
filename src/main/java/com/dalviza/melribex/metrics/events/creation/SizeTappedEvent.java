/*
 * Reports a tap on size. It has no properties and sends only the event name through track.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SizeTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Size Tapped";

    public SizeTappedEvent() {
        // this event doesn't get any properties
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
