/*
 * Converts a stream of float samples to a new rate by sinc interpolation, in chunks driven by
 * repeated process calls. Input is copied into inputBuffer behind historySize samples of kept
 * context. Each chunk is resampled into outputBuffer by resampleDirect (factor at least 1) or
 * resampleLimited (factor below 1), both using FilterKit to sum the two filter wings. Output that
 * does not fit the caller's space stays pending and is written first on the next call. timeIndex
 * carries the fractional read position across chunks, so one instance holds the state of one
 * stream.
 */
package com.dalviza.melribex.render.libresample4j;

import java.nio.FloatBuffer;

/**
 * An audio resampler.
 */
public class Resampler {
    public static class Result {}

    /**
     * Allowed output-to-input rate ratios; process throws for any factor outside 0.01 to 100.
     */
    private final double minFactor;
    private final double maxFactor;
    private final int zeroCrossings;
    private final float gain;

    private final int kernelSize;
    private final float[] kernel;
    private final float[] kernelDeltas;

    private final int historySize;
    private final int bufferSize;

    private final float[] inputBuffer;
    private int inputOffset;
    private int inputFill;

    /**
     * Holds up to bufferSize * maxFactor resampled samples.
     */
    private final float[] outputBuffer;
    /**
     * Number of samples at the front of outputBuffer still waiting to be written.
     */
    private int pendingOutput;
    /**
     * Read position in inputBuffer, in samples; its fractional part is the filter phase.
     */
    private double timeIndex;

    /**
     * Creates a resampler.
     */
    public Resampler() {
        // Factor bounds.
        this.minFactor = 0.01;
        this.maxFactor = 100;

        // Initialize the sinc filter.
        {
            this.zeroCrossings = 35;

            this.gain = 1.0f;

            // 34 * 4096 / 2 = 69632 entries, which is 17 input samples per wing at 4096 entries
            // per sample.
            this.kernelSize = (this.zeroCrossings - 1) * 4096 / 2;

            final double[] coeffs = new double[this.kernelSize];
            FilterKit.fillKernel(coeffs, this.kernelSize);

            this.kernel = new float[this.kernelSize];
            this.kernelDeltas = new float[this.kernelSize];
            for (int i = 0; i < this.kernelSize; ++i) {
                this.kernel[i] = (float) coeffs[i];
            }
            for (int i = 0; i < this.kernelSize - 1; ++i) {
                this.kernelDeltas[i] = this.kernel[i + 1] - this.kernel[i];
            }
            this.kernelDeltas[this.kernelSize - 1] = -this.kernel[this.kernelSize - 1];
        }

        // Initialize internal buffers.
        {
            // Worked: (35 + 1) / 2 = 18, times 100 plus 10 gives 1810, against 18 + 10 = 28 for
            // minFactor, so historySize is 1810. This covers the widest wing: at factor 0.01,
            // filterScale is 40.96, and 69632 / 40.96 = 1700 samples.
            this.historySize =
                    Math.max((int) ((this.zeroCrossings + 1.0) / 2.0 * Math.max(1.0, this.maxFactor) + 10.0),
                             (int) ((this.zeroCrossings + 1.0) / 2.0 * Math.max(1.0, this.minFactor) + 10.0));
            // max(3630, 4096) = 4096 input samples per chunk.
            this.bufferSize = Math.max(this.historySize * 2 + 10, 4096);   // Initial allocation.

            // The extra historySize slots let the end-of-input zero padding be written past
            // inputFill even when inputFill equals bufferSize.
            this.inputBuffer = new float[this.bufferSize + this.historySize];
            // Starts with historySize zeros of left context, so the first real sample sits at
            // index historySize, where timeIndex points.
            this.inputOffset = this.historySize;
            this.inputFill = this.historySize;

            // 4096 * 100 + 2 = 409602 slots, because at the maximum factor one chunk of up to
            // bufferSize input samples yields about 100 outputs per sample.
            this.outputBuffer = new float[(int) (this.bufferSize * this.maxFactor + 2)];
            this.pendingOutput = 0;

            this.timeIndex = this.historySize;
        }
    }

    /**
     * Processes a given block of samples.
     *
     * @return true if this call neither read input samples nor wrote output samples.
     */
    public final boolean process(double input_factor, SampleBuffers sampleBuffers) {
        if (input_factor < this.minFactor || input_factor > this.maxFactor) {
            throw new IllegalArgumentException("factor " + input_factor + " is not between minFactor=" + this.minFactor + " and maxFactor=" + this.maxFactor);
        }

        final int output_size = sampleBuffers.outputRemaining();
        final int input_size = sampleBuffers.inputRemaining();

        final float[] Imp = this.kernel;
        final int Nwing = this.kernelSize;

        int outputBufferFill = 0;

        // Drains output left over from the previous call first. Nothing new is resampled until all
        // of it is written, because outputBuffer is reused.
        if (this.pendingOutput != 0 && output_size + outputBufferFill > 0) {
            final int n = Math.min(output_size + outputBufferFill, this.pendingOutput);
            sampleBuffers.writeOutput(this.outputBuffer, n);
            outputBufferFill += n;
            // Shifts the unwritten rest to the front, because writeOutput always copies from index
            // 0.
            for (int i = 0; i < this.pendingOutput - n; ++i) {
                this.outputBuffer[i] = this.outputBuffer[i + n];
            }
            this.pendingOutput -= n;
        }

        if (this.pendingOutput == 0) {
            double actual_input_factor = input_factor;
            float LocalGain = this.gain;
            // When downsampling, the stretched filter sums about 1/factor times as many taps, so
            // the gain is scaled by factor to keep the level.
            if (actual_input_factor < 1.0) {
                LocalGain = (float) (LocalGain * actual_input_factor);
            }

            int inputConsumed = 0;

            while (true) {
                // Reads only what fits below bufferSize; n is 0 once the input is exhausted or the
                // buffer is full.
                final int n = Math.min(this.bufferSize - this.inputFill, input_size - inputConsumed);
                sampleBuffers.readInput(this.inputBuffer, this.inputFill, n);
                inputConsumed += n;
                this.inputFill += n;

                final int nSamps;
                if (inputConsumed == input_size) {
                    // Zero-pad the input to flush the filter.
                    nSamps = this.inputFill - this.historySize;
                    for (int i = 0; i < this.historySize; ++i) {
                        this.inputBuffer[this.inputFill + i] = 0.0f;
                    }
                } else {
                    // Mid-stream, this holds back historySize samples as right-wing lookahead, on
                    // top of the historySize kept on the left. With inputFill 4096, that leaves
                    // 4096 - 3620 = 476 samples to process.
                    nSamps = this.inputFill - (this.historySize * 2);
                }

                // nSamps of 0 or less means not enough input is buffered yet, so the code falls
                // through to the return and waits for more.
                if (nSamps > 0) {
                    final int pendingOutput;
                    if (actual_input_factor >= 1.0) {
                        pendingOutput = this.resampleDirect(this.inputBuffer, this.outputBuffer, input_factor, nSamps, Nwing, LocalGain, Imp);
                    } else {
                        pendingOutput = this.resampleLimited(this.inputBuffer, this.outputBuffer, input_factor, nSamps, Nwing, LocalGain, Imp);
                    }

                    // Makes timeIndex relative to the chunk just consumed; Time ended at or just
                    // past its old value plus nSamps.
                    this.timeIndex -= nSamps;

                    // Move converted Samples back to input buffer start.
                    this.inputOffset += nSamps;
                    // nDec is the number of whole samples by which Time overshot. Folding them
                    // into inputOffset keeps the integer part of timeIndex equal to historySize
                    // after the shift, which matters when a large dt overshoots by many samples.
                    final int nDec = (int) (this.timeIndex) - this.historySize;
                    if (nDec != 0) {
                        this.timeIndex -= nDec;
                        this.inputOffset += nDec;
                    }
                    // Keeps historySize samples before the new read point as left context, plus
                    // everything not yet processed, and moves them to the buffer start.
                    final int inFilt = this.inputFill - (this.inputOffset - this.historySize);
                    for (int i = 0; i < inFilt; ++i) {
                        this.inputBuffer[i] = this.inputBuffer[this.inputOffset - this.historySize + i];
                    }
                    this.inputFill = inFilt;
                    this.inputOffset = this.historySize;
                    this.pendingOutput = pendingOutput;

                    // Writes as much of the new output as fits; the rest stays pending for the
                    // next call.
                    if (this.pendingOutput != 0 && output_size - outputBufferFill > 0) {
                        final int m = Math.min(output_size - outputBufferFill, this.pendingOutput);
                        sampleBuffers.writeOutput(this.outputBuffer, m);
                        outputBufferFill += m;
                        for (int i = 0; i < this.pendingOutput - m; ++i) {
                            this.outputBuffer[i] = this.outputBuffer[i + m];
                        }
                        this.pendingOutput -= m;
                    }

                    // If all output was written, loops to read more input; otherwise it returns
                    // with output still pending.
                    if (this.pendingOutput == 0) {
                        continue;
                    }
                }

                // true only if this call read nothing and wrote nothing.
                return inputConsumed == 0 && outputBufferFill == 0;
            }
        }

        // Reached only when output is still pending after the drain; true if none of it could be
        // written.
        return outputBufferFill == 0;
    }


    /**
     * For factor >= 1, produces one output per step of 1/factor input samples, from timeIndex to
     * timeIndex + nSamps. The left wing is summed backward from iTime at phase frac(Time), and the
     * right wing forward from iTime + 1 at 1 - frac. Example: Time 1810.25 uses left indices 1024,
     * 5120 and so on, and right indices 3072, 7168 and so on. Factor 2 gives about 2 * nSamps
     * outputs.
     */
    private int resampleDirect(float[] SrcData, float[] DstData, double input_factor, int nSamps, int Nwing, float LocalGain, float[] Imp) {
        double Time = this.timeIndex;
        double dt = 1.0 / input_factor;
        double endTime = Time + nSamps;

        int outCount = 0;
        while (Time < endTime) {
            // Integer part of Time
            final int iTime = (int) (Time);
            final double inputPhase = Time - Math.floor(Time);

            final float vL = FilterKit.convolvePolyphase(Imp, Nwing, SrcData, iTime, inputPhase, -1);
            final float vR = FilterKit.convolvePolyphase(Imp, Nwing, SrcData, iTime + 1, 1.0 - inputPhase, 1);

            DstData[outCount++] = (vL + vR) * LocalGain;
            Time += dt;
        }

        this.timeIndex = Time;
        return outCount;
    }

    /**
     * For factor < 1, the stepping is the same, but taps are spaced filterScale = 4096 * factor
     * apart, which widens the filter in input samples. Factor 0.25 gives filterScale 1024, so each
     * wing reaches 69632 / 1024 = 68 input samples and the chunk yields about nSamps / 4 outputs.
     */
    private int resampleLimited(float[] SrcData, float[] DstData, double input_factor, int nSamps, int Nwing, float LocalGain, float[] Imp) {
        double Time = this.timeIndex;
        double dt = 1.0 / input_factor;
        double filterScale = Math.min(4096.0, 4096.0 * input_factor);
        double endTime = Time + nSamps;

        int outCount = 0;
        while (Time < endTime) {
            // Integer part of Time
            final int iTime = (int) (Time);
            final double inputPhase = Time - Math.floor(Time);

            final float vL = FilterKit.convolveInterpolated(Imp, Nwing, SrcData, iTime, inputPhase, -1, filterScale);
            final float vR = FilterKit.convolveInterpolated(Imp, Nwing, SrcData, iTime + 1, 1.0 - inputPhase, 1, filterScale);

            DstData[outCount++] = (vL + vR) * LocalGain;
            Time += dt;
        }

        this.timeIndex = Time;
        return outCount;
    }

    /**
     * Processes the samples remaining in inputBuffer into outputBuffer, reading from and writing
     * at their positions.
     *
     * @return true if this call neither read input samples nor wrote output samples
     */
    public final boolean process(double factor, final FloatBuffer inputBuffer, final FloatBuffer outputBuffer) {
        // Builds a new adapter on each call. The buffer positions carry progress, while pending
        // output, history and timeIndex stay in this Resampler.
        return process(factor, new SampleBuffers() {
            @Override
            public int inputRemaining() {
                return inputBuffer.remaining();
            }

            @Override
            public int outputRemaining() {
                return outputBuffer.remaining();
            }

            @Override
            public void readInput(float[] buffer, int offset, int count) {
                inputBuffer.get(buffer, offset, count);
            }

            @Override
            public void writeOutput(float[] buffer, int count) {
                outputBuffer.put(buffer, 0, count);
            }
        });
    }
}
