/*
 * Sends the notification-shown event to Amplitude only, with the attempt count under "Notification
 * Attempt".
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class GetStartedNotificationShownEvent extends AbstractMetricsEvent {

    private final String eventName = "Melribex Get Started Notification Shown`";

    /**
     * Left at 0 unless the caller assigns it.
     */
    public int attemptCount;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName, "Notification Attempt", attemptCount);
    }
}
