/*
 * Reports a tap on speed, sending just the event name through track.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SpeedTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Speed Tapped";

    public SpeedTappedEvent() {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
