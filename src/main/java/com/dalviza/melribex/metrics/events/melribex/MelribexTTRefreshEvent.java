/*
 * Reports a feed refresh, sent as 1 when manual is true and 0 otherwise.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractLocationMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTRefreshEvent extends AbstractLocationMetricsEvent {

    public boolean manual;

    @Override
    protected final void sendEvent() {
        // Prefers the globals held in trackingGlobals and falls back to the current globals;
        // location and sub-location become null when absent.
        TTEventUtils.getInstance().events().refreshFeed(
                trackingGlobals.orElse(MetricsGlobals.getCurrentGlobals()).getLocation().orElse(null),
                trackingGlobals.orElse(MetricsGlobals.getCurrentGlobals()).getSubLocation().orElse(null),
                manual ? 1 : 0
        );
    }
}
