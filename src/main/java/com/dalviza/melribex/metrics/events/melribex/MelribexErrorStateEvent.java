/*
 * Reports an error state to TTEventUtils with the error type and the current global location.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexErrorStateEvent extends AbstractMetricsEvent {
    /**
     * Stays "unknown" unless the caller sets it.
     */
    public String errorType = "unknown";

    @Override
    protected final void sendEvent() {
        // An absent location becomes null.
        TTEventUtils.getInstance().events().errorState(errorType, MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
