/*
 * Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient (AWS Mobile
 * Analytics), which is not served here. It sends nothing: recorded events, with the global
 * attributes and metrics added, wait in memory until submitEvents writes them to the log.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each submitEvents call logs every pending event and then drops it, unlike the AWS SDK, which
 * sends the batch to the Mobile Analytics service.
 */
public class EventClient {
    private final String appId;
    private final Map<String, String> globalAttributes = new LinkedHashMap<>();
    private final Map<String, Double> globalMetrics = new LinkedHashMap<>();
    private final List<AnalyticsEvent> pending = new ArrayList<>();

    EventClient(String appId) {
        this.appId = appId;
    }

    public synchronized AnalyticsEvent createEvent(String eventType) {
        AnalyticsEvent event = new AnalyticsEvent(eventType);
        for (Map.Entry<String, String> entry : globalAttributes.entrySet()) {
            event.withAttribute(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Double> entry : globalMetrics.entrySet()) {
            event.withMetric(entry.getKey(), entry.getValue());
        }
        return event;
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        pending.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : pending) {
            Log.d("MobileAnalytics", appId + " " + event);
        }
        pending.clear();
    }

    public synchronized void addGlobalAttribute(String name, String value) {
        globalAttributes.put(name, value);
    }

    public synchronized void removeGlobalAttribute(String name) {
        globalAttributes.remove(name);
    }

    public synchronized void addGlobalMetric(String name, Double value) {
        globalMetrics.put(name, value);
    }

    public synchronized void removeGlobalMetric(String name) {
        globalMetrics.remove(name);
    }
}
