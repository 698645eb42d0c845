/*
 * Reports the end of a video block to the TTEventUtils event API, with the current and previous
 * global locations and the block's duration, id and end reason.
 */
package com.dalviza.melribex.metrics.events.debug;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class VideoBlockEndEvent extends AbstractMetricsEvent {
    public String endReason;
    public long durationMs;
    public String blockId;

    @Override
    protected final void sendEvent() {
        // Each absent location is passed as null rather than skipped. The first argument is always
        // the fixed string "other".
        TTEventUtils.getInstance().events().videoBlockEnd(
                "other",
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                durationMs,
                blockId,
                endReason
        );
    }
}
