/*
 * Reports a video's first playback in two steps: an Amplitude event carrying load time, id,
 * recommendation flag and host, then a TTEventUtils videoFirstPlay call carrying locations, load
 * time, play source and id.
 */
package com.dalviza.melribex.metrics.events.debug;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

import java.util.NoSuchElementException;

public class VideoPlaybackStartedEvent extends AbstractMetricsEvent {
    /**
     * Boxed, so it stays null unless set, and null is what Amplitude then receives.
     */
    public Long loadTimeMs;
    public boolean recommended = false;
    public String melribexId;
    public String host;
    public String playSource;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Video Playback Started",
                "Load Time", loadTimeMs,
                "Melribex ID", melribexId,
                "Recommend", recommended,
                "Host", host);

        // The Amplitude event above is already sent when this runs. A NoSuchElementException here
        // is logged as a warning instead of propagating, so sendEvent still returns normally.
        try {
            TTEventUtils.getInstance().events().videoFirstPlay(
                    "other",
                    MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                    MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                    loadTimeMs,
                    1,
                    playSource,
                    melribexId
            );
        } catch (NoSuchElementException exception) {
            Log.w("FG/MetricsEvent", "Missing location value in the Metrics global " + exception.toString());
        }
    }
}
