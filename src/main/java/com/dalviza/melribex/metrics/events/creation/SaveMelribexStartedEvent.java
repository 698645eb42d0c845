/*
 * Reports the start of a save with its local id, which StartedLocalIdSetter writes into the
 * package-private field.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SaveMelribexStartedEvent extends AbstractMetricsEvent {
    private final String eventName = "Save Melribex Started";

    /**
     * Sent as null if nothing writes it before sending.
     */
    String localId;

    public SaveMelribexStartedEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAll(eventName,
                "Local ID", localId);
    }
}
