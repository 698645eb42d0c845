/*
 * Reports that a song was removed. The event carries only its name and is sent through the base
 * class's track call.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RemoveSongEvent extends AbstractMetricsEvent {
    private final String eventName = "Remove Song";

    public RemoveSongEvent() {
        // this event doesn't get any properties
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
