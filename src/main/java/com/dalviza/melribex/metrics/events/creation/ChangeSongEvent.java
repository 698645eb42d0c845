/*
 * Sends the fixed "Change Song" name through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ChangeSongEvent extends AbstractMetricsEvent {

    private final String eventName = "Change Song";

    public ChangeSongEvent () {
    }

    @Override
    protected final void sendEvent () {
        track(eventName);
    }
}
