package com.dalviza.melribex.creation.renderer;

/**
 * The latest audio amplitudes (0..1), oldest overwritten first. The render engine keeps one and
 * turns it into the audio measures of each frame's RenderCommand, which the vibes react to.
 */
public class VolumeTapsRingBuffer {
    /**
     * One beat of a synthetic level envelope, 100 entries: a sharp rise to 1 on the beat, then an
     * exponential fall. It stands in for audio levels when a render has no audio track.
     */
    public static final float[] volumeCurve = new float[100];

    static {
        for (int i = 0; i < volumeCurve.length; i++) {
            if (i < 4) {
                volumeCurve[i] = (i + 1) / 4f;
            } else {
                volumeCurve[i] = (float) Math.exp(-(i - 3) / 18.0);
            }
        }
    }

    /**
     * Number of samples kept: about one second of levels at 60 per second.
     */
    public final int size = 64;
    public final float[] samples = new float[size];
    /**
     * When set, the levels are read as a function of time (a playing track) rather than as a
     * static picture; the beat measure is only derived while it is set.
     */
    public boolean timeBased = true;

    private int next = 0;
    private int count = 0;

    public final synchronized void addSample(Float amplitude) {
        samples[next] = amplitude == null ? 0f : Math.max(0f, Math.min(1f, amplitude));
        next = (next + 1) % size;
        if (count < size) {
            count++;
        }
    }

    /**
     * The most recent sample, 0 while none has arrived.
     */
    public final synchronized float latest() {
        return count == 0 ? 0f : samples[(next - 1 + size) % size];
    }

    public final synchronized float average() {
        if (count == 0) {
            return 0f;
        }
        float sum = 0f;
        for (int i = 0; i < count; i++) {
            sum += samples[(next - 1 - i + size) % size];
        }
        return sum / count;
    }

    public final synchronized float peak() {
        float peak = 0f;
        for (int i = 0; i < count; i++) {
            peak = Math.max(peak, samples[(next - 1 - i + size) % size]);
        }
        return peak;
    }

    /**
     * Fills the audio measures of a frame: the level is the latest sample, the intensity the mean
     * of the kept samples, and the beat amplitude how far the latest sample rises above that mean,
     * scaled to 0..1 by the peak.
     */
    public final void applyTo(RenderCommand command) {
        float latest = latest();
        float average = average();
        float peak = peak();
        command.levelMeter.setLevel(latest);
        command.audioSource.setLevel(latest);
        command.intensityMeter.setIntensity(average);
        float beat = 0f;
        if (timeBased && peak > average) {
            beat = Math.max(0f, (latest - average) / (peak - average));
        }
        command.beat.amplitude = beat;
    }
}
