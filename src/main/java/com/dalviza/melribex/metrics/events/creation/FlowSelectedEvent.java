/*
 * Reports which creation flow was picked, sending the public flow field under the name Flow
 * Selected to all three tracking methods.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FlowSelectedEvent extends AbstractMetricsEvent {

    public String flow;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Flow Selected", "Flow Selected", flow);
        trackAppboyArgs("Flow Selected", "Flow Selected", flow);
        trackAnswers("Flow Selected", "Flow Selected", flow);
    }
}
