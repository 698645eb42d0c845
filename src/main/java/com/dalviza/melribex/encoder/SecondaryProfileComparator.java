package com.dalviza.melribex.encoder;

import android.media.CamcorderProfile;

import java.util.Comparator;

/**
 * Ranks first the camcorder profile whose shorter side is closest to AVProfile.DESIRED_SIZE_PX,
 * so the least scaling is needed.
 */
final class SecondaryProfileComparator implements Comparator<CamcorderProfile> {

    @Override
    public int compare(CamcorderProfile first, CamcorderProfile second) {
        // The smaller distance ranks higher.
        return Integer.compare(distance(second), distance(first));
    }

    private static int distance(CamcorderProfile profile) {
        return Math.abs(Math.min(profile.videoFrameWidth, profile.videoFrameHeight) - AVProfile.DESIRED_SIZE_PX);
    }
}
