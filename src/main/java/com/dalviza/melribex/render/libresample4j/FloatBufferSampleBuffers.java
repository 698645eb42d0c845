/*
 * Connects Resampler to two FloatBuffers. Remaining counts come from each buffer's position and
 * limit, and each read or write advances that position, so progress carries across process calls.
 * Writes always copy from index 0 of the given array.
 */
package com.dalviza.melribex.render.libresample4j;

import java.nio.FloatBuffer;

public class FloatBufferSampleBuffers implements SampleBuffers {
    final Resampler resampler;
    final FloatBuffer input;
    final FloatBuffer output;

    public FloatBufferSampleBuffers(Resampler resampler, FloatBuffer input, FloatBuffer output) {
        this.resampler = resampler;
        this.input = input;
        this.output = output;
    }

    @Override
    public final int inputRemaining() {
        return this.input.remaining();
    }

    @Override
    public final int outputRemaining() {
        return this.output.remaining();
    }

    @Override
    public final void readInput(float[] buffer, int start, int len) {
        this.input.get(buffer, start, len);
    }

    @Override
    public final void writeOutput(float[] buffer, int len) {
        this.output.put(buffer, 0, len);
    }
}
