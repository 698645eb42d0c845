/*
 * Sends "Comment Liked" through trackAll, carrying the post id and the comment id as two
 * properties.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CommentLikedEvent extends AbstractMetricsEvent {
    public String commentId;
    public String melribexId;
    private String eventName = "Comment Liked";

    @Override
    protected final void sendEvent() {
        trackAll(eventName,
                "Melribex ID", melribexId, "Comment ID", commentId);
    }
}
