/*
 * Reports the applied speed as a string property through trackAmplitudeArgs and trackAppboyArgs.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SpeedAppliedEvent extends AbstractMetricsEvent {
    private final String eventName = "Speed Applied";

    private String speedSelected;

    /**
     * This constructor leaves speedSelected null, and null is what gets sent.
     */
    public SpeedAppliedEvent() {
    }

    public SpeedAppliedEvent(String speedSelected) {
        this.speedSelected = speedSelected;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Speed Selected", speedSelected);
        trackAppboyArgs(eventName,
                "Speed Selected", speedSelected);
    }
}
