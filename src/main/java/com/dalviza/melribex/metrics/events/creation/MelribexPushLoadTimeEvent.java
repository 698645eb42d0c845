/*
 * Reports a push load time, sending the duration given to the constructor to Amplitude only, under
 * the key "duration", in the unit the caller measured.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexPushLoadTimeEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex Push Load Time";
    private long duration = 0;

    public MelribexPushLoadTimeEvent(long duration) {
        this.duration = duration;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(this.eventName, "duration", duration);
        new StringBuilder().append("MelribexPushLoadTimeEvent = ").append(duration);
    }
}
