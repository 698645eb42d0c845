package com.dalviza.melribex.tracking.events;

import com.dalviza.melribex.tracking.TrackingEvent;
import com.dalviza.melribex.util.Prefs;

public class MelribexViewTrackingEvent extends TrackingEvent<MelribexViewTrackingEvent> {

    public static MelribexViewTrackingEvent create(String tab) {
        return new MelribexViewTrackingEvent(tab);
    }

    /**
     * Only Tab and Muted State are set here; callers must put Melribex Id, Own Melribex and %
     * Played before cleanup requires them.
     */
    private MelribexViewTrackingEvent(String tab) {
        this.eventName = "Melribex View";

        put("Tab", tab);
        putBoolean("Muted State", Prefs.isMuted());
    }

    @Override
    protected final void removeUnsetKeys() {
        super.removeUnsetKeys();

        requireKey("Tab");
        requireKey("Melribex Id");
        requireKey("Own Melribex");
        requireKey("Muted State");
        requireKey("% Played");
    }
}
