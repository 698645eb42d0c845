package com.dalviza.melribex.encoder;

import android.media.CamcorderProfile;

import java.util.Comparator;

/**
 * Ranks first the camcorder profile with the higher video bit rate, then the higher frame rate.
 */
final class TertiaryProfileComparator implements Comparator<CamcorderProfile> {

    @Override
    public int compare(CamcorderProfile first, CamcorderProfile second) {
        final int byBitRate = Integer.compare(first.videoBitRate, second.videoBitRate);
        return byBitRate != 0 ? byBitRate : Integer.compare(first.videoFrameRate, second.videoFrameRate);
    }
}
