/*
 * Sends the like, comment and follow counts through trackAll as three integer properties of
 * "Activity Bubble Seen".
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ActivityBubbleSeenEvent extends AbstractMetricsEvent {
    public int likeCount;
    public int commentCount;
    public int followCount;

    @Override
    protected final void sendEvent() {
        trackAll("Activity Bubble Seen",
                "Like Count", likeCount, "Comment Count", commentCount,
                "Follow Count", followCount);
    }
}
