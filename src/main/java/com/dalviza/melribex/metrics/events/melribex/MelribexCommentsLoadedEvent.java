/*
 * Sends the bare event "Comment" through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexCommentsLoadedEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("Comment");
    }
}
