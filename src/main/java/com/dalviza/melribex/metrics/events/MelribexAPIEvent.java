/*
 * Reports an API call under the category Api, labelled only by the public apiName field that
 * callers set directly.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

/**
 * Generic event for measuring api calls
 */
public class MelribexAPIEvent extends AbstractMetricsEvent {

    public String apiName;

    @Override
    protected final void sendEvent() {
        // Uses the two-argument overload, so no label, value or dimensions are sent.
        Tracking.trackGaEvent("Api", apiName);
    }

}
