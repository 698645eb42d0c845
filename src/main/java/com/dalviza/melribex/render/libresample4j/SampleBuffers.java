package com.dalviza.melribex.render.libresample4j;

/**
 * Clients implement this to wire in different input/output streams to the resampling framework.
 */
public interface SampleBuffers {
    /**
     * Returns the number of floats remaining to be read via {@link #readInput}.
     *
     * @return the number of samples in the input stream not yet read
     */
    public int inputRemaining();

    /**
     * Returns the number of floats remaining to be written via {@link #writeOutput}.
     *
     * @return the number of samples that can still be written
     */
    public int outputRemaining();

    /**
     * Implement this method to read samples from the input stream into the given buffer.
     *
     * @param buffer the output buffer to copy samples into
     * @param offset the start offset in the buffer
     * @param count  the number of samples to read
     */
    public void readInput(float[] buffer, int offset, int count);

    /**
     * Implement this method to write samples from the given buffer to the output.
     *
     * @param buffer the input buffer to copy samples from
     * @param count  the number of samples to copy
     */
    public void writeOutput(float[] buffer, int count);
}
