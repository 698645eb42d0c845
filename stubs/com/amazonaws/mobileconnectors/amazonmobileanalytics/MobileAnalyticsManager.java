/*
 * Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager (AWS
 * Mobile Analytics), which is not served here. It sends nothing: its clients keep events in
 * memory and write them to the device log on submit.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<>();

    private final EventClient eventClient;
    private final SessionClient sessionClient;

    private MobileAnalyticsManager(String appId) {
        this.eventClient = new EventClient(appId);
        this.sessionClient = new SessionClient(eventClient);
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) {
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager(appId);
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
