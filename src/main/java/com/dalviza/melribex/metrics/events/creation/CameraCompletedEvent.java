/*
 * Sends the three capture counts, each zero unless set, as the same properties to both the
 * Amplitude and Appboy calls.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CameraCompletedEvent extends AbstractMetricsEvent {

    public int photosTaken;
    public int videosTaken;
    public int momentsTaken;

    @Override
    protected final void sendEvent() {
        String eventName = "Camera Completed";
        trackAmplitudeArgs(eventName, "Moments Taken", momentsTaken, "Photos Taken", photosTaken, "Videos Taken", videosTaken);
        trackAppboyArgs(eventName, "Moments Taken", momentsTaken, "Photos Taken", photosTaken, "Videos Taken", videosTaken);
    }
}
