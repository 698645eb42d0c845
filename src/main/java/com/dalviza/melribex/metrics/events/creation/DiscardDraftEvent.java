/*
 * Reports a discarded draft to the Amplitude call only, using the properties gathered by addDraft.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class DiscardDraftEvent extends AbstractMetricsEvent {

    /**
     * Left empty if addDraft is never called, in which case the event is sent with no properties.
     */
    private Map<String, Object> properties = new HashMap<>();

    /**
     * Example: addDraft(1, "a") then addDraft(2, "b") reports Melribex Number 2 and Draft Type
     * "b".
     */
    public final DiscardDraftEvent addDraft (final int melribexNumber, final String draftType) {
        properties.put("Melribex Number", melribexNumber);
        properties.put("Draft Type", draftType);
        return this;
    }

    @Override
    protected final void sendEvent () {
        final String eventName = "Discard Draft";
        trackAmplitude(eventName, properties);
    }
}
