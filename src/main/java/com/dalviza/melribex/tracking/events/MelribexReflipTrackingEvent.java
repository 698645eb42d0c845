/*
 * Builds a "Reflip" tracking event whose "Tab" entry comes from create. Its cleanup override runs
 * the base cleanup first, then calls requireKey for "Tab".
 */
package com.dalviza.melribex.tracking.events;

import com.dalviza.melribex.tracking.TrackingEvent;

public class MelribexReflipTrackingEvent extends TrackingEvent<MelribexReflipTrackingEvent> {

    public static MelribexReflipTrackingEvent create(String tab) {
        return new MelribexReflipTrackingEvent(tab);
    }

    private MelribexReflipTrackingEvent(String value) {
        this.eventName = "Reflip";

        put("Tab", value);
    }

    @Override
    protected final void removeUnsetKeys() {
        super.removeUnsetKeys();

        requireKey("Tab");
    }
}
