/*
 * Reports a feed response to TTEventUtils. The response type fixed at construction picks between
 * refresh and load-more reporting, and each sends a different set of fields.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexFeedResponseEvent extends AbstractMetricsEvent {
    public String feedLocation = "other";
    private String responseType;
    public String requestId;
    public String cursor;
    public String nextCursor;
    public boolean hasMore;
    public int itemCount;
    public int pageSize;

    public MelribexFeedResponseEvent(String responseType) {
        super();
        this.responseType = responseType;
    }

    @Override
    protected final void sendEvent() {
        // A null responseType throws NullPointerException. Any other unmatched type falls to
        // default and sends nothing.
        switch (responseType) {
            case "refresh_response":
                // Only refresh responses include requestId and hasMore, with hasMore sent as 1 or
                // 0.
                TTEventUtils.getInstance().events().refreshResponse(feedLocation, cursor, requestId, itemCount, pageSize, nextCursor, hasMore ? 1 : 0);
                break;
            case "loadmore_response":
                // Load-more responses send neither requestId nor hasMore.
                TTEventUtils.getInstance().events().loadmoreResponse(feedLocation, cursor, itemCount, pageSize, nextCursor);
                break;
            default:
                break;
        }
    }
}
