/*
 * Picks one audio/video encoding profile for the whole process and caches it. The first call to
 * get asks CamcorderProfile about a fixed list of quality ids, ranks the profiles it finds and
 * derives a square video size of at most DESIRED_SIZE_PX, with fixed audio settings. Later calls
 * return the cached instance unchanged. The scale field relates the chosen frame size to
 * DESIRED_SIZE_PX, and toScale applies it to convert lengths laid out for a 640-pixel frame.
 */
package com.dalviza.melribex.encoder;

import android.media.CamcorderProfile;

import com.dalviza.melribex.renderer.ComparatorChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVProfile {

    // CamcorderProfile quality ids to look for
    private static final int[] PROFILES_TO_CHECK = new int[] { 6, 4, 5, 3, 1, 0, 2 };
    public static final int BASE_VIDEO_SIZE = 640;
    /**
     * Frame sizes are clamped to this value, and scale is measured against it.
     */
    public static final int DESIRED_SIZE_PX = BASE_VIDEO_SIZE;

    /**
     * Built lazily by get and never reset, so the first result lasts for the life of the process.
     */
    private static AVProfile INSTANCE = null;

    // audio
    private int audioBitRate;
    private int audioChannels;
    private int audioSampleRate;
    private int audioCodec;

    // video
    private int videoBitRate;
    private int videoFrameRate;
    private int videoFrameWidth;
    private int videoFrameHeight;
    private int videoCodec;
    private float scale;

    // both
    private String fileFormat;
    private String contentType;

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized AVProfile get() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        List<CamcorderProfile> profiles = new ArrayList<CamcorderProfile>();
        for (int i : PROFILES_TO_CHECK) {
            // hasProfile takes a camera id and then a quality id; camera 1 is tried only when
            // camera 0 lacks that quality, so each id adds at most one profile.
            if (CamcorderProfile.hasProfile(0, i)) {
                profiles.add(CamcorderProfile.get(0, i));
            } else if (CamcorderProfile.hasProfile(1, i)) {
                profiles.add(CamcorderProfile.get(1, i));
            }
        }

        if (profiles.size() == 0) {
            // phone doesn't report any profiles
            INSTANCE = new AVProfile();

            // Fallback when neither camera reports any listed quality: 320x320 gives a scale of
            // 320/640 = 0.5.
            INSTANCE.videoBitRate = 500 * 1000;
            INSTANCE.videoFrameRate = 24;
            INSTANCE.videoCodec = 2;
            INSTANCE.videoFrameHeight = 320;
            INSTANCE.videoFrameWidth = 320;

            INSTANCE.audioBitRate = 96 * 1000;
            INSTANCE.audioChannels = 2;
            INSTANCE.audioCodec = 3;
            INSTANCE.audioSampleRate = 44100;

            INSTANCE.fileFormat = "mp4";
            INSTANCE.contentType = "video/mp4";

            INSTANCE.scale = (float) INSTANCE.videoFrameWidth / (float) DESIRED_SIZE_PX;

            return INSTANCE;
        } else {
            // sort descending so the first entry ranks highest
            Collections.sort(profiles, Collections.reverseOrder(ComparatorChain.of(new PrimaryProfileComparator(),
                    new SecondaryProfileComparator(), new TertiaryProfileComparator())));

            CamcorderProfile p = profiles.get(0); // best profile

            INSTANCE = new AVProfile();
            INSTANCE.audioCodec = 3;
            INSTANCE.audioBitRate = 96 * 1000;
            INSTANCE.audioChannels = 2;
            INSTANCE.audioSampleRate = 44100;

            INSTANCE.videoCodec = 2;
            // Caps the inherited rates: a 12,000,000 bps, 60 fps profile becomes 1,500,000 bps at
            // 30 fps.
            INSTANCE.videoBitRate = Math.min(p.videoBitRate, 1500 * 1000);
            INSTANCE.videoFrameRate = Math.min(p.videoFrameRate, 30);
            INSTANCE.fileFormat = "mp4";
            INSTANCE.contentType = "video/mp4";

            // Square output from the shorter side, never above 640: 1280x720 gives 640x640 and
            // scale 1.0, while 480x320 gives 320x320 and scale 0.5.
            int smallerDimension = Math.min(p.videoFrameWidth, p.videoFrameHeight);
            int larger = Math.min(DESIRED_SIZE_PX, smallerDimension); // scale down, don't scale up
            INSTANCE.videoFrameWidth = larger;
            INSTANCE.videoFrameHeight = larger;
            INSTANCE.scale = (float) INSTANCE.videoFrameWidth / (float) DESIRED_SIZE_PX;

            return INSTANCE;
        }
    }

    public int getAudioCodec() {
        return audioCodec;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }


    public int getAudioChannels() {
        return audioChannels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }


    public int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }


    public String getFileFormat() {
        return fileFormat;
    }

    public String getContentType() {
        return contentType;
    }

    public String getResolution() {
        return videoFrameWidth + "x" + videoFrameHeight;
    }

    public float getScale() {
        return scale;
    }

    /**
     * The cast truncates toward zero, so with scale 0.5 an input of 33 becomes 16.
     */
    public int toScale(int i) {
        return (int) (i * scale);
    }

    public float toScale(float v) {
        return v * scale;
    }

    @Override
    public String toString() {
        return fileFormat + " " + getResolution() + " " + videoFrameRate + "fps";
    }
}
