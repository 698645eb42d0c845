/*
 * Event holding a user ID plus source, source ID and screen strings, which callers fill in as
 * public fields after create.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexTTFollowEvent extends AbstractMetricsEvent {

    public String userId;

    public String sourceId;
    public String source;
    public String screen;

    public static MelribexTTFollowEvent create() {
        return new MelribexTTFollowEvent();
    }

    @Override
    protected final void sendEvent() {

    }
}
