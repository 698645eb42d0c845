/*
 * Sends "Profile Photo Completed" with the photo source, plus an added flag unless the source is
 * "Skip".
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class ProfilePhotoCompletedEvent extends AbstractMetricsEvent {


    private Map<String, Object> properties;

    @Override
    protected final void sendEvent() {
        trackAmplitude("Profile Photo Completed", properties);
        trackAppboy("Profile Photo Completed", properties);
    }

    public final ProfilePhotoCompletedEvent setProfilePhotoSource(String profilePhotoSource) {
        if (properties == null) {
            properties = new HashMap<>();
        }

        // "Camera" or null stores the string "true"; "Skip" adds nothing, though a flag left from
        // an earlier call stays in the map.
        if (!"Skip".equals(profilePhotoSource)) {
            properties.put("Profile Photo Added", "true");
        }

        properties.put("Profile Photo Source", profilePhotoSource);

        return this;
    }


}
