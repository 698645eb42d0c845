package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class ErrorEvent extends AbstractMetricsEvent {

    private String action;
    private String label;
    private Integer value;

    @Override
    protected final void report() {
        // Sends under category Error; action, label and value go out as held, null included.
        MetricsClient.sendEvent("Error", action, label, value, new CustomDimension[0]);
    }
}
