/*
 * Records a tap on order by sending only the event name through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class OrderTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Order Tapped";

    public OrderTappedEvent() {
    }

    @Override
    protected final void sendEvent() {
        track("Order Tapped");
    }
}
