/*
 * Sends one fixed event with no fields: category and action "EditProfile", label "Save", and no
 * custom dimensions.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class UserEditProfileEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("EditProfile", "EditProfile", "Save", null, new CustomDimension[0]);
    }
}
