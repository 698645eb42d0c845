/*
 * Sends the bare event "DM User Left" through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMUserLeftEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("DM User Left");
    }
}
