/*
 * Reports which order was applied, sending the selected order string to Amplitude and Appboy under
 * "Order Selected".
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class OrderAppliedEvent extends AbstractMetricsEvent {
    private final String eventName = "Order Applied";
    private String selectedOrder;

    /**
     * Leaves selectedOrder null, so the event is then sent with a null order.
     */
    public OrderAppliedEvent() {
    }

    public OrderAppliedEvent(String selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Order Applied", "Order Selected", selectedOrder);
        trackAppboyArgs("Order Applied", "Order Selected", selectedOrder);
    }
}
