/*
 * Sends the bare event "DM Mute Notifications" through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMMuteNotificationsEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("DM Mute Notifications");
    }
}
