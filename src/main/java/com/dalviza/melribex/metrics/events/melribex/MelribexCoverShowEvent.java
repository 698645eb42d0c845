/*
 * Reports a cover being shown to TTEventUtils with the fixed string "other" and the current global
 * location.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexCoverShowEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        // An absent current location is passed as null.
        TTEventUtils.getInstance().events().coverShow("other", MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
