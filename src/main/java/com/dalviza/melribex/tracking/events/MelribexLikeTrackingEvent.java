/*
 * Builds a "Like" tracking event whose "Tab" entry comes from create. Its cleanup override runs
 * the base cleanup first, then calls requireKey for "Tab".
 */
package com.dalviza.melribex.tracking.events;

import com.dalviza.melribex.tracking.TrackingEvent;

public class MelribexLikeTrackingEvent extends TrackingEvent<MelribexLikeTrackingEvent> {

    public static MelribexLikeTrackingEvent create(String tab) {
        return new MelribexLikeTrackingEvent(tab);
    }

    private MelribexLikeTrackingEvent(String value) {
        this.eventName = "Like";

        put("Tab", value);
    }
    
    @Override
    protected final void removeUnsetKeys() {
        super.removeUnsetKeys();

        requireKey("Tab");
    }
}
