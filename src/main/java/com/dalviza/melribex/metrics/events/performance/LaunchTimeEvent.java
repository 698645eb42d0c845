/*
 * Sends a launch or page timing to the TTEventUtils method chosen by the name given at
 * construction.
 */
package com.dalviza.melribex.metrics.events.performance;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class LaunchTimeEvent extends AbstractMetricsEvent {

    public long durationMillis;

    private String eventName;

    public LaunchTimeEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    protected final void sendEvent() {

        // Switching on a null name throws NullPointerException, and any unlisted name sends
        // nothing; "main_page_time" with durationMillis 850 calls mainPageTime(850).
        switch (eventName) {
            case "launch_time":
                TTEventUtils.getInstance().events().launchTime(durationMillis);
                break;
            case "first_launch_time":
                TTEventUtils.getInstance().events().firstLaunchTime(durationMillis);
                break;
            case "main_page_time":
                TTEventUtils.getInstance().events().mainPageTime(durationMillis);
                break;
            case "first_main_page_time":
                TTEventUtils.getInstance().events().firstMainPageTime(durationMillis);
                break;
        }

    }

}
