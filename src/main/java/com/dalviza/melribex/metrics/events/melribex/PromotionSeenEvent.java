/*
 * Sends "Promotion Seen" through trackAll, with the caller-set promotion ID under "Promotion ID".
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class PromotionSeenEvent extends AbstractMetricsEvent {

    public String promotionId;

    @Override
    protected final void sendEvent() {
        trackAll("Promotion Seen", "Promotion ID", promotionId);
    }
}
