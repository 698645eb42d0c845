package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

/**
 * Reports a follow click. The location falls back to null. userId is sent as assigned, so null if
 * never set.
 */
public class MelribexTTFeedFollowClickEvent extends AbstractMetricsEvent {

    public String userId;

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().followClick(
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                userId);
    }
}
