/*
 * Reports a reflip of a melribex to three kinds of sink. sendEvent first sends the melribex id to
 * the three track methods, then a Social Engagement event carrying the public fields as custom
 * dimensions, then an interactive action through TTEventUtils with the current location. Callers
 * obtain an instance from create and set the public fields before sending.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexReflipEvent extends AbstractMetricsEvent {

    public String melribexId;
    public String trackId;
    public String title;
    public String userName;
    public String artistId;
    public String hashtag;
    public String source;

    /**
     * Returns a fresh instance whose fields are all null until the caller sets them.
     */
    public static MelribexReflipEvent create() {
        return new MelribexReflipEvent();
    }

    @Override
    public final void sendEvent() {
        // The three sinks receive the same single Melribex ID pair.
        trackAmplitudeArgs("Reflip", "Melribex ID", this.melribexId);
        trackAppboyArgs("Reflip", "Melribex ID", this.melribexId);
        trackAnswers("Reflip", "Melribex ID", this.melribexId);

        // Dimension slots match those MelribexStandardViewEvent uses; slot 12 joins title and
        // userName, e.g. "Trip | ann", with a null side written as "null".
        Tracking.trackGaEvent("Social Engagement", "Reflip", null, null, CustomDimension.builder()
                .put(Integer.valueOf(14), this.userName)
                .put(Integer.valueOf(3), artistId)
                .put(Integer.valueOf(15), this.title)
                .put(Integer.valueOf(2), trackId)
                .put(Integer.valueOf(12), this.title + " | " + this.userName)
                .put(Integer.valueOf(4), this.melribexId)
                .put(Integer.valueOf(8), this.hashtag)
                .build());

        // A non-empty source is sent as "Y" with the source itself; otherwise "N" and null. The
        // location comes from the current MetricsGlobals, or null when it holds none.
        TTEventUtils.getInstance().events().interactiveAction("reflip", melribexId, MetricsGlobals
                .getCurrentGlobals().getLocation().orElse(null), !TextUtils.isEmpty(source) ? "Y" : "N", null, !TextUtils.isEmpty(source) ? source : null);
    }
}
