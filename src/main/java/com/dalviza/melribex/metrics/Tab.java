package com.dalviza.melribex.metrics;

/**
 * The four tabs of the main screen's bottom bar. metricsName is the tab's name in tracking
 * (the "Tab" property and the tab global).
 */
public enum Tab {
    Home("Home"),
    Explore("Explore"),
    Notification("Notification"),
    MyProfile("Profile");

    public final String metricsName;

    Tab(final String metricsName) {
        this.metricsName = metricsName;
    }
}
