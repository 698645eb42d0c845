package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractLocationMetricsEvent;
import com.dalviza.melribex.metrics.AbstractLocationMetricsEvent$$Lambda$1;
import com.dalviza.melribex.metrics.AbstractLocationMetricsEvent$$Lambda$2;
import com.dalviza.melribex.metrics.MetricsGlobals;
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
            event.b("melribex_id", melribexId).b("impression_type", impressionType);
        });

        Optional<TrackingGlobals> tgAppActivity = Optional.b(trackingGlobals.c(MetricsGlobals.getCurrent()));
        Optional<TrackingGlobals> tgLastIncomingActivity = Optional.b(trackingGlobals
                .a(AbstractLocationMetricsEvent$$Lambda$1.a())
                .a(AbstractLocationMetricsEvent$$Lambda$2.a())
                .c(MetricsGlobals.getPrevious()));
        if (this.tracked) {
            // The flag is "Y" only for a non-empty request id, and the id is passed only then, so
            // an empty id is never reported.
            TTEventUtils.getInstance().events().melribexShow(tgAppActivity.a(TrackingGlobals::getLocation).b().c(null),
                    tgAppActivity.a(TrackingGlobals::getSubLocation).b().c(null),
                    tgLastIncomingActivity.a(TrackingGlobals::getLocation).b().c(null),
                    tgAppActivity.a(TrackingGlobals::getTab).b().c(null),
                    melribex.getId(),
                    tgAppActivity.a(TrackingGlobals::getLocationId).b().c(null),
                    tgAppActivity.a(TrackingGlobals::getLocationId).b().c(null),
            TextUtils.isEmpty(melribex.getRecommendationRequestId()) ? "N" : "Y",
                    TextUtils.isEmpty(melribex.getRecommendationRequestId()) ? null : melribex.getRecommendationRequestId(), melribex.getSource());
        }
    }
}
