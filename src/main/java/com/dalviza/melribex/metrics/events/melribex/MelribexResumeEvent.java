/*
 * Reports resuming a melribex under the category ResumeMelribex, using an action and label
 * supplied through withActionAndLabel, with no value or dimensions.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexResumeEvent extends AbstractMetricsEvent {

    private String action;
    private String label;

    /**
     * Both fields stay null until this is called, and sendEvent passes whatever they hold at that
     * time.
     */
    public final MelribexResumeEvent withActionAndLabel(String action, String label) {
        this.action = action;
        this.label = label;
        return this;
    }

    @Override
    protected final void sendEvent() {
        // Category here is ResumeMelribex, unlike MelribexCreationEvent, which sends
        // ResumeMelribex as the action under Creation.
        Tracking.trackGaEvent("ResumeMelribex", action, label, null, new CustomDimension[0]);
    }
}
