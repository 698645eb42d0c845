/*
 * Reports a view of a melribex to three trackers. A "ping" event with the id, position and played
 * duration goes through trackAmazon. A "Melribex View" event with the same property list goes to
 * both trackAmplitudeArgs and trackAppboyArgs. Then melribexView is called with current and
 * previous screen globals. The caller creates the event with create() and sets the public fields
 * before sending.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

import java.text.DecimalFormat;

public class MelribexPlayedEvent extends AbstractMetricsEvent {
    public String melribexId;
    public long position;
    public long length;
    public boolean ownMelribex;
    public String aspectRatio;
    /**
     * Sent as an empty string unless the caller sets it.
     */
    public String hashtag = "";
    /**
     * These "UNKNOWN" defaults are sent unless the caller overrides them.
     */
    public String videoPresetId = "UNKNOWN";
    public String transcodeSetting = "UNKNOWN";
    public long playedDuration;
    private DecimalFormat percentFormat = new DecimalFormat("###.##");

    public String recommendationRequestId;
    public String source;

    public static MelribexPlayedEvent create() {
        return new MelribexPlayedEvent();
    }

    @Override
    protected final void sendEvent() {
        // position and playedDuration are widened to double for withMetric.
        trackAmazon("ping", (event) -> {
            event.withAttribute("melribex_id", melribexId)
                    .withMetric("position", (double) position)
                    .withMetric("played_duration", (double) playedDuration);
        });

        // length / 1000 is integer division, so 2500 becomes 2. "% Played" is a fraction of one:
        // position 1500 of length 3000 gives 0.5. A zero length makes the float division give NaN
        // or Infinity instead of throwing.
        trackAmplitudeArgs("Melribex View",
                "Melribex ID", melribexId,
                "Melribex Length", length / 1000,
                "% Played", ((float) position / length),
                "Own Melribex", ownMelribex,
                "Aspect Ratio", aspectRatio,
                "Hashtag", hashtag,
                "Video Preset ID", videoPresetId,
                "Transcode Setting", transcodeSetting,
                "Played Duration", playedDuration);

        // Same property list as the call above; keep the two in step when adding or renaming a
        // property.
        trackAppboyArgs("Melribex View",
                "Melribex ID", melribexId,
                "Melribex Length", length / 1000,
                "% Played", ((float) position / length),
                "Own Melribex", ownMelribex,
                "Aspect Ratio", aspectRatio,
                "Hashtag", hashtag,
                "Video Preset ID", videoPresetId,
                "Transcode Setting", transcodeSetting,
                "Played Duration", playedDuration);

        // The recommendation flag uses the same empty-as-absent rule. source has no flag of its
        // own and is passed only when non-empty.
        TTEventUtils.getInstance().events().melribexView(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getTab().orElse(null),
                melribexId,
                playedDuration,
                MetricsGlobals.getCurrentGlobals().getLocationId().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocationId().orElse(null),
                TextUtils.isEmpty(recommendationRequestId) ? "N" : "Y",
                TextUtils.isEmpty(recommendationRequestId) ? null : recommendationRequestId,
                TextUtils.isEmpty(source) ? null : source);
    }
}
