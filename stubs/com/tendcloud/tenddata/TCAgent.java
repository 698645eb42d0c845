/*
 * Stand-in for com.tendcloud.tenddata.TCAgent (TalkingData analytics), which is not served here.
 * It sends nothing: events are written to the device log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TalkingData";
    private static String appId;

    public static void init(Context context, String appId, String channelId) {
        TCAgent.appId = appId;
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> params) {
        Log.d(TAG, appId + " " + eventId + " " + eventLabel + " " + params);
    }
}
