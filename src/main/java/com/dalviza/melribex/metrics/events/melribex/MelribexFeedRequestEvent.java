/*
 * Reports a feed request to TTEventUtils. The request type fixed at construction picks between a
 * refresh call and a load-more call.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexFeedRequestEvent extends AbstractMetricsEvent {
    private String requestType;
    private String feedLocation = "other";
    public boolean forceRefresh;
    public String cursor;

    public MelribexFeedRequestEvent(String requestType) {
        super();
        this.requestType = requestType;
    }

    @Override
    protected final void sendEvent() {
        // requestType must be non-null, since a switch on a null String throws
        // NullPointerException. A type matching neither case sends nothing.
        switch (requestType) {
            case "refresh_request":
                // forceRefresh is sent as 1 or 0. Load-more requests never send it.
                TTEventUtils.getInstance().events().refreshRequest(feedLocation, cursor, forceRefresh ? 1 : 0);
                break;
            case "loadmore_request":
                TTEventUtils.getInstance().events().loadmoreRequest(feedLocation, cursor);
                break;
        }
    }
}
