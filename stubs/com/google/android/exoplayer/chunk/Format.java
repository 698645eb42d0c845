/*
 * Stand-in for com.google.android.exoplayer.chunk.Format (ExoPlayer r1, not served): the format
 * of a stream as shown in debugging output.
 */
package com.google.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int audioChannels;
    public final int audioSamplingRate;
    public final int bitrate;

    public Format(String id, String mimeType, int width, int height, float frameRate, int audioChannels,
            int audioSamplingRate, int bitrate) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.audioChannels = audioChannels;
        this.audioSamplingRate = audioSamplingRate;
        this.bitrate = bitrate;
    }
}
