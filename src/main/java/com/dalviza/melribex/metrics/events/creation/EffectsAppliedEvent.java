/*
 * Sends the chosen filter and vibe, their strengths, and the flip speed to both the Amplitude and
 * Appboy calls. Unset strings go out as null and unset strengths as 0.0.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EffectsAppliedEvent extends AbstractMetricsEvent {

    /**
     * The event is reported under this name, which differs from the class name.
     */
    private final String eventName = "Filters Applied";
    public String filter;
    public float filterStrength;
    public String vibe;
    public float vibeStrength;
    public String flipSpeed;

    @Override
    protected final void sendEvent () {
        trackAmplitudeArgs(eventName,
                "Filter Applied", filter,
                "Filter Strength Applied", filterStrength, "Vibe Applied", vibe,
                "Vibe Strength Applied", vibeStrength, "Flip Speed Applied", flipSpeed);

        trackAppboyArgs(eventName,
                "Filter Applied", filter,
                "Filter Strength Applied", filterStrength, "Vibe Applied", vibe,
                "Vibe Strength Applied", vibeStrength, "Flip Speed Applied", flipSpeed);
    }
}
