/*
 * Sends the fixed notification-shown event name through track, with no properties or other state
 * attached.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexCompletedNotificationShownEvent extends AbstractMetricsEvent {

    private final String eventName = "Melribex Completed Notification Shown";

    public MelribexCompletedNotificationShownEvent () {
    }

    @Override
    protected final void sendEvent () {
        track(eventName);
    }
}
