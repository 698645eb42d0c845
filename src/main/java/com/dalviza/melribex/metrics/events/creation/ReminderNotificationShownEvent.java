/*
 * Reports that the in-progress reminder notification was shown, sending its attempt number through
 * trackAmplitudeArgs and trackAppboyArgs.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ReminderNotificationShownEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex In-Progress Notification Shown`";

    /**
     * Defaults to 0 as an int field when the caller never assigns it.
     */
    public int attemptNumber;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Notification Attempt", attemptNumber);
        trackAppboyArgs(eventName,
                "Notification Attempt", attemptNumber);
    }
}
