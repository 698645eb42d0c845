/*
 * Builds an error event from an action, a label and an optional numeric value, and reports them
 * under the fixed category Error with no custom dimensions.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class ErrorEvent extends AbstractMetricsEvent {

    private String action;
    private String label;
    /**
     * Boxed so it can stay null, in which case the event is reported with no value.
     */
    private Integer value;

    /**
     * Overwrites all three fields and returns this for chaining; call it before send.
     */
    public final ErrorEvent withActionLabelAndValue(String action, String label, Integer value) {
        this.action = action;
        this.label = label;
        this.value = value;
        return this;
    }

    @Override
    protected final void sendEvent() {
        // With no setter call first, action, label and value are all null here.
        Tracking.trackGaEvent("Error", action, label, value, new CustomDimension[0]);
    }
}
