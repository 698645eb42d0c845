/*
 * Reports that the feed network error view was shown, passing the current location from
 * MetricsGlobals, or null when none is set.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTFeedNetworkErrorShowEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().feedNetworkErrorShow(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
