/*
 * Sends the bare event "DM Unmute Notifications" through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMUnMuteNotificationsEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("DM Unmute Notifications");
    }
}
