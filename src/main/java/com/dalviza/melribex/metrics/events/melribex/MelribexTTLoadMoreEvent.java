/*
 * Reports loading more of a feed, sending the current location and sub-location from
 * MetricsGlobals; either is passed as null when absent.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTLoadMoreEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().loadmoreFeed(
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null));
    }
}
