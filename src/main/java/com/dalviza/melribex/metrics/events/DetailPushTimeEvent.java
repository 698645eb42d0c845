/*
 * Reports how long a detail push took, and whether it failed or came from cache, through the
 * TTEventUtils events API.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DetailPushTimeEvent extends AbstractMetricsEvent {
    public String melribexId;
    public long durationMillis;
    public boolean failed;
    public boolean fromCache;

    @Override
    protected final void sendEvent() {
        // The two booleans are passed as ints, 1 for true and 0 for false.
        TTEventUtils.getInstance().events().detailPushTime(melribexId, fromCache ? 1 : 0, failed ? 1 : 0, durationMillis);
    }
}
