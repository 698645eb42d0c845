/*
 * Declares mixing state only, with no mixing methods: two sample buffers of 102400 shorts (100 *
 * 1024), an 8192-short scratch chunk and a resampler.
 */
package com.dalviza.melribex.render;

public class FlipAudioMixer {

	private static boolean initialized = false;
    private static int bufferSize = 100 * 1024; // the length of these buffers
    private static int chunkSize = 8192;
    private static int sampleRate = 44100;

    private static String logTag = "Fg/FlipAudioMixer";

    private long samplesMixed = 0;
    private short[] primaryBuffer = new short[bufferSize];
    private short[] secondaryBuffer = new short[bufferSize];
    private short[] scratchBuffer = new short[chunkSize];
    private int primaryAvailable = bufferSize, secondaryAvailable = bufferSize;

    private FlipResampler resampler = new FlipResampler();
    private int bitsPerSample = 16;

    public FlipAudioMixer() {
    	// initialized is static, so creating any mixer clears it for every instance.
    	initialized = false;
    }

}
