/*
 * Reports adding moments under the category AddMoments, using an action and label set through
 * withActionAndLabel and a count set directly.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexAddMomentsEvent extends AbstractMetricsEvent {

    private String action;
    private String label;
    /**
     * Public and set directly; left null, the event carries no value.
     */
    public Integer count;

    public final MelribexAddMomentsEvent withActionAndLabel(String action, String label) {
        this.action = action;
        this.label = label;
        return this;
    }

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("AddMoments", action, label, count, new CustomDimension[0]);
    }

}
