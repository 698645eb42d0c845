/*
 * Sends a realtime_click v3 event under the fixed realtime_ad tag through AdEventV3Builder. It
 * then sets has_v3 to the string "1" on the caller's extraInfo, changing it in place, and logs the
 * legacy click event with the given tag and label. A JSONException skips the legacy event.
 */
package com.ss.android.ugc.live.ad.utils;

import com.ss.android.common.applog.GlobalContext;

import org.json.JSONException;
import org.json.JSONObject;

public class EventV3Reporter {
    public static final void sendV3ClickEvent(String tag, String label, long adId, long extra_value, JSONObject extraInfo) {
        try {
            new AdEventV3Builder.Builder()
                    .setTag("realtime_ad")
                    .setEventName("realtime_click")
                    .setAdId(adId)
                    .setExtraValue(extra_value)
                    .setExtraInfo(extraInfo)
                    .build()
                    .sendEventV3();
            extraInfo.put("has_v3", "1");
            EventLogger.onEvent(GlobalContext.getContext(), tag, label, "click", adId, extra_value, extraInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
