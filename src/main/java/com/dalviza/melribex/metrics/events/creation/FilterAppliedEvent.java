/*
 * Reports the chosen filter and vibe with their strengths. sendEvent sends one identical set of
 * key-value pairs to three sinks in turn: trackAmplitudeArgs, trackAppboyArgs and trackAnswers.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FilterAppliedEvent extends AbstractMetricsEvent {

    /**
     * Used as the event name for all three sinks.
     */
    private final String category = "Filters Applied";

    public String filterName;
    public float filterStrength;
    public String vibeName;
    public float vibeStrength;

    public FilterAppliedEvent() {
    }

    @Override
    protected final void sendEvent() {
        // Arguments after the event name alternate key then value, so each of the four keys is
        // followed by its field.
        trackAmplitudeArgs(category,
          "Filter Applied", filterName,
          "Filter Strength Applied", filterStrength,
          "Vibe Applied", vibeName,
          "Vibe Strength Applied", vibeStrength);

        trackAppboyArgs(category,
            "Filter Applied", filterName,
            "Filter Strength Applied", filterStrength,
            "Vibe Applied", vibeName,
            "Vibe Strength Applied", vibeStrength);

        trackAnswers(category,
            "Filter Applied", filterName,
            "Filter Strength Applied", filterStrength,
            "Vibe Applied", vibeName,
            "Vibe Strength Applied", vibeStrength);
    }
}
