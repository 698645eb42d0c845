/*
 * Sends whether the edit has music, false unless set, to both the Amplitude and Appboy calls.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EffectsTappedEvent extends AbstractMetricsEvent {

    private final String eventName = "Effects Tapped";
    public boolean hasMusic = false;

    @Override
    protected final void sendEvent () {
        trackAmplitudeArgs(eventName, "Has Music", hasMusic);
        trackAppboyArgs(eventName, "Has Music", hasMusic);
    }
}
