package com.dalviza.melribex.tracking;

import com.dalviza.melribex.metrics.MetricsClient;
import com.google.android.gms.analytics.HitBuilders;

public class Tracker {

    public static void sendEvent(String component, String event, String extraParam, Number quantity, CustomDimension... customDimensions) {

        // A null or negative quantity is sent as 0. The label may be null.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(component)
                .setAction(event)
                .setLabel(extraParam)
                .setValue(quantity == null || quantity.longValue() < 0 ? 0 : quantity.longValue());

        // A null array is skipped. Each dimension is set under its own index.
        if (customDimensions != null) {
          for (CustomDimension customDimension : customDimensions) {
            builder.setCustomDimension(customDimension.index, customDimension.value);
          }
        }

        MetricsClient.getAnalyticsTracker().send(builder.build());
    }

}
