/*
 * Sends the fixed "Finish Melribex Finished" name through track, with no properties attached.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FinishMelribexFinishedEvent extends AbstractMetricsEvent {

    private final String eventName = "Finish Melribex Finished";

    public FinishMelribexFinishedEvent () {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
