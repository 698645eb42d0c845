/*
 * Builds one GA event hit from category, action, label, value and custom dimensions, and sends it
 * through the tracker that MetricsClient returns.
 */
package com.dalviza.melribex.tracking;

import com.dalviza.melribex.metrics.MetricsClient;
import com.google.android.gms.analytics.HitBuilders;

public class Tracker {

    public static void sendEvent(String category, String action, String label, Number value, CustomDimension... customDimensions) {

        // A null or negative value is sent as 0. The label may be null.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value == null || value.longValue() < 0 ? 0 : value.longValue());

        // A null array adds no dimensions; otherwise each element's index and value are set in
        // array order.
        if (customDimensions != null) {
          for (CustomDimension customDimension : customDimensions) {
            builder.setCustomDimension(customDimension.index, customDimension.value);
          }
        }

        MetricsClient.getAnalyticsTracker().send(builder.build());
    }

}
