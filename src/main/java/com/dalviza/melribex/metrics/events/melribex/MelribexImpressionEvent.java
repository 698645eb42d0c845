/*
 * Sends an impression metric for one melribex. An "impression" event with the melribex id and
 * impression type always goes through trackAmazon. The melribexShow call also carries screen data
 * taken from two TrackingGlobals snapshots: one for the current screen and one for the screen the
 * user came from. Each snapshot uses the event's own trackingGlobals first and falls back to
 * MetricsGlobals.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractLocationMetricsEvent;
import com.dalviza.melribex.metrics.GlobalsByScreenIdFunction;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.NotNullGlobalsPredicate;
import com.dalviza.melribex.metrics.TrackingGlobals;

/**
 * Impression of one melribex. When tracked is true, melribex must be set before sending, because
 * its id, recommendation request id and source are read with no null check.
 */
public class MelribexImpressionEvent extends AbstractLocationMetricsEvent {
    /**
     * Defaults to true. Clearing it still sends the "impression" event but skips the melribexShow
     * call.
     */
    public boolean tracked = true;

    public String melribexId;
    public String impressionType;
    public Melribex melribex;

    public MelribexImpressionEvent() {
    }

    public static MelribexImpressionEvent create() {
        return new MelribexImpressionEvent();
    }
    
    @Override
    protected final void sendEvent() {
        trackAmazon("impression", (event) -> {
            event.withAttribute("melribex_id", melribexId).withAttribute("impression_type", impressionType);
        });

        // Uses the event's own globals if it has them, else the current globals. ofNullable gives
        // an empty snapshot when both are null.
        Optional<TrackingGlobals> tgAppActivity = Optional.ofNullable(trackingGlobals.orElse(MetricsGlobals.getCurrentGlobals()));
        // Passes the event's globals through GlobalsByScreenIdFunction and keeps the result only
        // if NotNullGlobalsPredicate accepts it. Otherwise it falls back to the previous globals.
        Optional<TrackingGlobals> tgLastIncomingActivity = Optional.ofNullable(trackingGlobals
                .map(GlobalsByScreenIdFunction.get())
                .filter(NotNullGlobalsPredicate.get())
                .orElse(MetricsGlobals.getPreviousGlobals()));
        if (this.tracked) {
            // Each .get() requires its snapshot to be present; an empty snapshot throws here.
            // Empty and null recommendation ids are treated alike: the flag is "N" and null is
            // sent as the id. A value such as "r1" gives "Y" and "r1".
            TTEventUtils.getInstance().events().melribexShow(tgAppActivity.map(TrackingGlobals::getLocation).get().orElse(null),
                    tgAppActivity.map(TrackingGlobals::getSubLocation).get().orElse(null),
                    tgLastIncomingActivity.map(TrackingGlobals::getLocation).get().orElse(null),
                    tgAppActivity.map(TrackingGlobals::getTab).get().orElse(null),
                    melribex.getId(),
                    tgAppActivity.map(TrackingGlobals::getLocationId).get().orElse(null),
                    tgLastIncomingActivity.map(TrackingGlobals::getLocationId).get().orElse(null),
            TextUtils.isEmpty(melribex.getRecommendationRequestId()) ? "N" : "Y",
                    TextUtils.isEmpty(melribex.getRecommendationRequestId()) ? null : melribex.getRecommendationRequestId(), melribex.getSource());
        }
    }
}
