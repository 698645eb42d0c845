/*
 * Reports whether the rotation vector sensor is present. The boolean is sent as false unless a
 * caller sets it.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RotationVectorPresentEvent extends AbstractMetricsEvent {

    public boolean sensorPresent;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Rotation Vector Present",
                                "Sensor Present", sensorPresent);
    }
}
