/*
 * Records a paint tap, sending to Amplitude and Appboy whether music was present, as set by the
 * caller before sending; the default is false.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class PaintTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Paint Tapped";
    public boolean hasMusic = false;

    public PaintTappedEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Paint Tapped", "Has Music", hasMusic);
        trackAppboyArgs("Paint Tapped", "Has Music", hasMusic);
    }
}
