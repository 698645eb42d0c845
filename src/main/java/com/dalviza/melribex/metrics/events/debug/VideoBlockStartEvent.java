/*
 * Reports the start of a video block to the TTEventUtils event API, with the block id and the
 * current and previous global locations.
 */
package com.dalviza.melribex.metrics.events.debug;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class VideoBlockStartEvent extends AbstractMetricsEvent {
    public String blockId;

    @Override
    protected final void sendEvent() {
        // Each absent location becomes null. The first argument is always the fixed string
        // "other".
        TTEventUtils.getInstance().events().videoBlockStart(
                "other",
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                blockId
        );
    }
}
