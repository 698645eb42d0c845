/*
 * Records a tap on the comment icon twice: as an Amplitude event with no properties, and as a
 * TTEventUtils commentButtonClick call with the current and previous locations.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class CommentIconEvent extends AbstractMetricsEvent {
    private final String eventName = "Comment Icon Tapped";
    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName);
        // Each absent location is passed as null.
        TTEventUtils.getInstance().events().commentButtonClick(
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null)
        );
    }
}
