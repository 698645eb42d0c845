package com.dalviza.melribex.encoder;

import android.media.CamcorderProfile;

import java.util.Comparator;

/**
 * Ranks first the camcorder profiles whose frame is large enough for a full-size square video
 * (its shorter side at least AVProfile.DESIRED_SIZE_PX).
 */
final class PrimaryProfileComparator implements Comparator<CamcorderProfile> {

    @Override
    public int compare(CamcorderProfile first, CamcorderProfile second) {
        return Boolean.compare(isFullSize(first), isFullSize(second));
    }

    private static boolean isFullSize(CamcorderProfile profile) {
        return Math.min(profile.videoFrameWidth, profile.videoFrameHeight) >= AVProfile.DESIRED_SIZE_PX;
    }
}
