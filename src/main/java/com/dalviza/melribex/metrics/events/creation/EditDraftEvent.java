/*
 * Reports an edited draft to the Amplitude call only. addDraft overwrites two fixed keys, so only
 * the last draft added is reported.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class EditDraftEvent extends AbstractMetricsEvent {

    private Map<String, Object> properties = new HashMap<>();

    public final EditDraftEvent addDraft (final int melribexNumber, final String draftType) {
        properties.put("Melribex Number", melribexNumber);
        properties.put("Draft Type", draftType);
        return this;
    }

    @Override
    protected final void sendEvent () {
        final String eventName = "Edit Draft";
        trackAmplitude(eventName, properties);
    }
}
