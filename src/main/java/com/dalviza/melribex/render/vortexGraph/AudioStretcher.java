package com.dalviza.melribex.render.vortexGraph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Changes the tempo of 16-bit interleaved stereo audio without changing its pitch, by overlap-add:
 * frames of FRAME_SIZE samples are read every HOP * speed samples, windowed with a Hann window and
 * added up every HOP samples. A speed of 2 halves the length, 0.5 doubles it, and 1 passes the
 * samples through unchanged.
 * <p>
 * Callers append input to {@link #inputBuffers} and call {@link #drainOutput()} until it returns
 * null.
 */
public class AudioStretcher {
    private static final int CHANNELS = 2;
    private static final int FRAME_SIZE = 1024;
    private static final int HOP = FRAME_SIZE / 2;

    public final List<ShortBuffer> inputBuffers = new ArrayList<>();

    private final float speed;
    private final float[] window = new float[FRAME_SIZE];
    private ByteOrder order = ByteOrder.LITTLE_ENDIAN;

    /** Pending input, interleaved; in[0] is frame inStart of the whole input. */
    private float[] in = new float[FRAME_SIZE * CHANNELS * 4];
    private int inFrames;
    private long inStart;
    /** Where the next analysis frame starts, in input frames. */
    private double analysisPos;
    /** Overlap-add accumulator, FRAME_SIZE frames, interleaved. */
    private final float[] acc = new float[FRAME_SIZE * CHANNELS];

    public AudioStretcher(float speed) {
        this.speed = speed > 0 ? speed : 1.0f;
        for (int i = 0; i < FRAME_SIZE; i++) {
            // Periodic Hann: two windows half a frame apart add up to 1.
            window[i] = (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / FRAME_SIZE));
        }
    }

    /**
     * Returns the next block of stretched audio (with the input's byte order), or null when more
     * input is needed.
     */
    public ByteBuffer drainOutput() {
        if (speed == 1.0f) {
            return passThrough();
        }
        takeInput();
        int start = (int) (Math.round(analysisPos) - inStart);
        if (start < 0 || start + FRAME_SIZE > inFrames) {
            return null;
        }
        for (int i = 0; i < FRAME_SIZE; i++) {
            float w = window[i];
            int src = (start + i) * CHANNELS;
            int dst = i * CHANNELS;
            for (int c = 0; c < CHANNELS; c++) {
                acc[dst + c] += in[src + c] * w;
            }
        }

        ByteBuffer out = ByteBuffer.allocate(HOP * CHANNELS * 2).order(order);
        for (int i = 0; i < HOP * CHANNELS; i++) {
            int v = Math.round(acc[i]);
            out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
        }
        out.flip();
        System.arraycopy(acc, HOP * CHANNELS, acc, 0, (FRAME_SIZE - HOP) * CHANNELS);
        Arrays.fill(acc, (FRAME_SIZE - HOP) * CHANNELS, acc.length, 0f);

        analysisPos += HOP * speed;
        dropInputBefore((long) Math.floor(analysisPos));
        return out;
    }

    private ByteBuffer passThrough() {
        if (inputBuffers.isEmpty()) {
            return null;
        }
        ShortBuffer samples = inputBuffers.remove(0);
        ByteBuffer out = ByteBuffer.allocate(samples.remaining() * 2).order(samples.order());
        out.asShortBuffer().put(samples);
        return out;
    }

    private void takeInput() {
        while (!inputBuffers.isEmpty()) {
            ShortBuffer samples = inputBuffers.remove(0);
            order = samples.order();
            int count = samples.remaining();
            int needed = inFrames * CHANNELS + count;
            if (needed > in.length) {
                in = Arrays.copyOf(in, Math.max(needed, in.length * 2));
            }
            int pos = inFrames * CHANNELS;
            for (int i = 0; i < count; i++) {
                in[pos + i] = samples.get();
            }
            // A trailing half frame (odd sample count) is dropped.
            inFrames = needed / CHANNELS;
        }
    }

    private void dropInputBefore(long frame) {
        int drop = (int) Math.min(inFrames, Math.max(0, frame - inStart));
        if (drop > 0) {
            System.arraycopy(in, drop * CHANNELS, in, 0, (inFrames - drop) * CHANNELS);
            inFrames -= drop;
            inStart += drop;
        }
    }
}
