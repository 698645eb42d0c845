/*
 * Sends a GA "Lifecycle"/"FirstLaunch" hit with no label or value; a user id, when set, goes along
 * as a custom dimension.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;

public class UserLifecycleLaunchEvent extends AbstractMetricsEvent {
    public String userId;

    public static UserLifecycleLaunchEvent create() {
        return new UserLifecycleLaunchEvent();
    }

    @Override
    public final void sendEvent() {
        // With userId null no dimensions are passed at all, so the hit carries neither the id nor
        // the "logged_in" value.
        Tracking.trackGaEvent(
                "Lifecycle",
                "FirstLaunch",
                null,
                null,
                userId != null
                        ? CustomDimension.builder()
                                .put(Integer.valueOf(5), userId)
                                .put(Integer.valueOf(6), "logged_in")
                                .build()
                        : null
        );
    }}
