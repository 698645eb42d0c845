/*
 * Sends the fixed "Finish Melribex Started" name through track, with no properties attached.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FinishMelribexStartedEvent extends AbstractMetricsEvent {

    private final String eventName = "Finish Melribex Started";

    public FinishMelribexStartedEvent () {}

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
