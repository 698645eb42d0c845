/*
 * Sends the same fixed event name twice: once through track, and once through trackAnswers with no
 * arguments.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CreationMelribexUnavailableEvent extends AbstractMetricsEvent {

    private final String eventName = "Creation Melribex Unavailable";

    public CreationMelribexUnavailableEvent () {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
        trackAnswers(eventName, new Object[0]);
    }

}
