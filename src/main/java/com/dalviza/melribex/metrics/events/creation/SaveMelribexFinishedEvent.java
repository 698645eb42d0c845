package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SaveMelribexFinishedEvent extends AbstractMetricsEvent {
    private final String eventName = "Save Melribex Finished";

    /**
     * These fields are package-private so the LocalIdSetter and MelribexIdSetter consumers can
     * fill them before sending.
     */
    String localId;
    String melribexId;

    public SaveMelribexFinishedEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAll(eventName,
                "Melribex ID", melribexId,
                "Local ID", localId);
    }
}
