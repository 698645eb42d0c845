/*
 * Stand-in for com.google.android.exoplayer.MediaFormat (ExoPlayer r1, not served): the format of
 * a track, with -1 (NO_VALUE) for what is not known.
 */
package com.google.android.exoplayer;

/**
 * Holds a track's format in final fields; each factory fills what it knows and leaves the rest
 * NO_VALUE. This stub defines no equals or hashCode, unlike r1's MediaFormat, so equal values
 * compare unequal.
 */
public final class MediaFormat {
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final int bitrate;
    public final int maxInputSize;
    public final long durationUs;
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;

    private MediaFormat(String mimeType, int bitrate, int maxInputSize, long durationUs, int width, int height,
            int rotationDegrees, float pixelWidthHeightRatio, int channelCount, int sampleRate) {
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public static MediaFormat createFormatForMimeType(String mimeType) {
        return new MediaFormat(mimeType, NO_VALUE, NO_VALUE, TrackRenderer.UNKNOWN_TIME_US, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE);
    }

    public static MediaFormat createVideoFormat(String mimeType, int bitrate, int maxInputSize, long durationUs,
            int width, int height, int rotationDegrees) {
        return new MediaFormat(mimeType, bitrate, maxInputSize, durationUs, width, height, rotationDegrees,
                NO_VALUE, NO_VALUE, NO_VALUE);
    }

    public static MediaFormat createAudioFormat(String mimeType, int bitrate, int maxInputSize, long durationUs,
            int channelCount, int sampleRate) {
        return new MediaFormat(mimeType, bitrate, maxInputSize, durationUs, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, channelCount, sampleRate);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + ", " + bitrate + ", " + durationUs + ", " + width + "x" + height
                + ", " + rotationDegrees + ", " + channelCount + ", " + sampleRate + ")";
    }
}
