/*
 * Reports a click on the create guide, passing the current screen location from MetricsGlobals, or
 * null when none is set.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTGuideCreateClickEvent extends AbstractMetricsEvent {


    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().guideCreateClick(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
