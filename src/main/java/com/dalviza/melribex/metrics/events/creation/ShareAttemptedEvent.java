/*
 * Reports a share attempt through trackAmplitude, with properties collected by two chained builder
 * methods. Keys from a method that is never called are absent from the map.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class ShareAttemptedEvent extends AbstractMetricsEvent {

    private final Map<String, Object> properties = new HashMap<>();

    public final ShareAttemptedEvent withMelribex(Melribex melribex) {
        // The melribex must not be null, because getId is called on it.
        properties.put("Melribex ID", melribex.getId());

        final boolean isOwnFlip = Flipagrams.isCreatedByCurrentUser(melribex);
        // Sent as the strings TRUE or FALSE rather than as a boolean.
        properties.put("Own Melribex", isOwnFlip ? "TRUE" : "FALSE");

        return this;
    }

    public final ShareAttemptedEvent withLocation(Location location) {
        // Sends the enum's display text. For example, ShareButton is sent as Share Button.
        properties.put("Share Prompt", location.value);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Share Attempted", properties);
    }

    public enum Location {
        CreationFlow("Creation Flow"),
        Overflow("Overflow"),
        ShareButton("Share Button");

        final String value;

        Location(String value) {
            this.value = value;
        }
    }
}
