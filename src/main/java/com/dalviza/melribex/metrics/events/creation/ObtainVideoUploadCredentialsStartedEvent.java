package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ObtainVideoUploadCredentialsStartedEvent extends AbstractMetricsEvent {
    private final String localId;

    /**
     * Only the id is kept, so a null melribex fails here and not at send time.
     */
    public ObtainVideoUploadCredentialsStartedEvent(final CreationMelribex melribex) {
        this.localId = melribex.getId();
    }

    @Override
    protected final void sendEvent() {
        trackAll("Obtain Video Upload Credentials Started", "Local ID", localId);
    }
}
