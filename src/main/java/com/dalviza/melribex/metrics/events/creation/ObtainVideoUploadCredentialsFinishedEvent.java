package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ObtainVideoUploadCredentialsFinishedEvent extends AbstractMetricsEvent {
    private final String localId;

    /**
     * Only the id is kept, so a null melribex fails here and not at send time.
     */
    public ObtainVideoUploadCredentialsFinishedEvent(final CreationMelribex melribex) {
        this.localId = melribex.getId();
    }

    @Override
    protected final void sendEvent() {
        trackAll("Obtain Video Upload Credentials Finished", "Local ID", localId);
    }
}
