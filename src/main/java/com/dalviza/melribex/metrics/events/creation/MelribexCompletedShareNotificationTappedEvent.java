/*
 * Records a tap on the completed-share notification by sending only the event name through track,
 * with no properties and no stored state of its own.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexCompletedShareNotificationTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex Completed Share Notification Tapped";

    public MelribexCompletedShareNotificationTappedEvent() {}

    @Override
    protected final void sendEvent() {
        track("Melribex Completed Share Notification Tapped");
    }
}
