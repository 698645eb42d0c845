/*
 * Reports a tap on reorder moments, sending just the event name and no properties through track.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ReorderMomentsTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Reorder Moments Tapped";

    public ReorderMomentsTappedEvent() {
        // this event doesn't get any properties
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
