/*
 * Reports a swipe from a detail screen to a profile, with the recommendation ID, user ID, extra
 * and source set by the caller.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class SwipeFromDetailToProfileEvent extends AbstractMetricsEvent {

    public String recommendationId;
    public String userId;
    public String source;
    public String extra;

    @Override
    protected final void sendEvent() {
        // Location comes from the current globals and the prior location from the previous
        // globals; extra is passed before source, unlike the field order.
        TTEventUtils.getInstance().events().profileDraw(recommendationId,
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                userId,
                extra,
                source
        );
    }
}
