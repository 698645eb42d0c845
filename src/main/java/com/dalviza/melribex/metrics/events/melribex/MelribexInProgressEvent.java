/*
 * Records an "In-Progress Melribex Detected" event through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexInProgressEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("In-Progress Melribex Detected");
    }
}
