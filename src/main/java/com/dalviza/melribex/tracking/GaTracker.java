/*
 * Sends analytics hits through one Google Analytics tracker that the constructor creates, using a
 * tracking id read from string resources and with advertising id collection turned on. An event
 * hit carries the category, action and label, a clamped value and any custom dimensions. A screen
 * view sets the screen name on the tracker itself, then sends an app view hit that carries the
 * dimensions.
 */
package com.dalviza.melribex.tracking;

import android.content.Context;

import com.dalviza.melribex.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class GaTracker extends Tracker {

    private com.google.android.gms.analytics.Tracker tracker;

    public GaTracker(Context context) {
        GoogleAnalytics ga =  GoogleAnalytics.getInstance(context);
        tracker = ga.newTracker(context.getString(R.string.ga_trackingId));
        tracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public final void sendEvent(String category, String action, String label, Number value,
                                CustomDimension... dimensions) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value != null && value.longValue() >= 0 ? value.longValue() : 0);

        if (dimensions != null) {
            for (CustomDimension dimension : dimensions) {
                eventBuilder.setCustomDimension(dimension.index, dimension.value);
            }
        }
        tracker.send(eventBuilder.build());
    }

    @Override
    public final void sendScreen(String screenName, CustomDimension... dimensions) {
        tracker.setScreenName(screenName);

        HitBuilders.AppViewBuilder appViewBuilder = new HitBuilders.AppViewBuilder();
        if (dimensions != null) {
            for (CustomDimension customDimension : dimensions) {
                appViewBuilder.setCustomDimension(customDimension.index, customDimension.value);
            }
        }
        tracker.send(appViewBuilder.build());
    }
}
