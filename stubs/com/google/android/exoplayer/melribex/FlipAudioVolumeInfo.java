/*
 * Stand-in for com.google.android.exoplayer.melribex.FlipAudioVolumeInfo, which the in-tree twin
 * package lacks: measures the loudness of 16-bit PCM audio, as one level (0 to 1, the RMS of
 * the samples against full scale) for every 10 ms of sound.
 */
package com.google.android.exoplayer.melribex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class FlipAudioVolumeInfo {
    private int channelCount = 2;
    private int framesPerLevel = 441;

    public final void setFormat(int sampleRate, int channelCount) {
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new IllegalArgumentException("sample rate and channel count must be positive");
        }
        this.channelCount = channelCount;
        this.framesPerLevel = Math.max(1, sampleRate / 100);
    }

    /** The levels of the buffer's samples (from its position to its limit, left unmoved). */
    public final ArrayList<Float> getVolumeLevels(ByteBuffer pcm) {
        ArrayList<Float> levels = new ArrayList<>();
        if (pcm == null) {
            return levels;
        }
        ShortBuffer samples = pcm.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int samplesPerLevel = framesPerLevel * channelCount;
        while (samples.remaining() > 0) {
            int count = Math.min(samplesPerLevel, samples.remaining());
            double sum = 0;
            for (int i = 0; i < count; i++) {
                double value = samples.get() / 32768.0;
                sum += value * value;
            }
            levels.add((float) Math.min(1.0, Math.sqrt(sum / count)));
        }
        return levels;
    }
}
