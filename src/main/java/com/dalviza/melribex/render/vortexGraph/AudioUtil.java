package com.dalviza.melribex.render.vortexGraph;

/**
 * Checks on the PCM buffers passed between the audio nodes, which carry 16-bit stereo samples.
 */
public final class AudioUtil {
    /** Two channels of two bytes each. */
    public static final int BYTES_PER_FRAME = 4;

    private AudioUtil() {
    }

    /**
     * A buffer must hold whole stereo frames; anything else would shift the channels of every
     * later buffer.
     *
     * @param byteCount the bytes in the buffer
     */
    public static void checkSampleCount(int byteCount) {
        if (byteCount < 0 || byteCount % BYTES_PER_FRAME != 0) {
            throw new AssertionError("Not a whole number of 16-bit stereo frames: " + byteCount + " bytes");
        }
    }
}
