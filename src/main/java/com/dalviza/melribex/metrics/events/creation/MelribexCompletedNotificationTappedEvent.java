/*
 * Records a tap on the completed notification by sending the bare event name through track, with
 * no properties and no state of its own.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexCompletedNotificationTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex Completed Notification Tapped";

    public MelribexCompletedNotificationTappedEvent() {}

    @Override
    protected final void sendEvent() {
        track("Melribex Completed Notification Tapped");
    }
}
