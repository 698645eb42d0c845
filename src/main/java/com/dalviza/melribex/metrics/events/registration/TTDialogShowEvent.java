/*
 * Reports a dialog show through TTEventUtils with the current location from MetricsGlobals, or
 * null when no location is present.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class TTDialogShowEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().dialogShow(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
