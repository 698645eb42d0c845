/*
 * Builds an action-bar event from a caller-supplied action and label and reports it under the
 * fixed category ActionBar, with no value and no custom dimensions.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class ActionBarEvent extends AbstractMetricsEvent {

    private String action;
    private String label;

    /**
     * Both fields stay null until this is called, and sendEvent passes whatever they hold at that
     * time.
     */
    public final ActionBarEvent withActionAndLabel(String action, String label) {
        this.action = action;
        this.label = label;
        return this;
    }

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("ActionBar", action, label, null, new CustomDimension[0]);
    }
}
