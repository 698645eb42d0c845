package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FlowSelectedEvent extends AbstractMetricsEvent {

    private String flow;

    @Override
    public final void report() {
        // Category and key are both "Flow Selected"; flow goes out as its value.
        trackEvent("Flow Selected", "Flow Selected", flow);
        logEvent("Flow Selected", "Flow Selected", flow);
        recordEvent("Flow Selected", "Flow Selected", flow);
    }
}
