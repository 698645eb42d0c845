/*
 * Posts category "Registration" and action "RetrievedPhoneNumber", with the public phoneNumber
 * field, set by the caller before sending, as the event label.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class PhoneNumberRetrievedEvent extends AbstractMetricsEvent {
    public String phoneNumber;

    @Override
    protected final void sendEvent() {
        // The empty array sends no custom dimensions.
        Tracking.trackGaEvent("Registration", "RetrievedPhoneNumber", this.phoneNumber, null, new CustomDimension[0]);
    }
}
