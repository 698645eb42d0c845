/*
 * Linearly resamples 16-bit samples to 44100 Hz, returning input already at that rate unchanged.
 */
package com.dalviza.melribex.render;

public class LinearInterpolation {

    /* linear interpolation to 44100 Hz */
	public static short[] resampleLinear(int srcRate, short[] samples)
	{
		int dstRate = 44100;
		if (srcRate != dstRate)
		{
			// For example, 1000 samples at 22050 Hz give dstlen 2000 and k 2; output 3 has g 1.5,
			// landing halfway between inputs 1 and 2.
			int dstlen = Math.round(((float)samples.length / (float)srcRate) * dstRate);// calculate size
			float k = (float)dstlen / (float)samples.length; // calculate scalar
			short[] tmp = new short[dstlen];
			for (int i = 0; i < tmp.length; i++){
				
				int a, b; float d, g, n;
				
				g = (float)i / k;
				a = (int) g;
				d = g-a;
				// b is clamped to the last input so the final outputs don't read past the array.
				b = (a+1 >= samples.length) ? samples.length - 1 : a+1;
				n = d * (samples[b] - samples[a]);
				tmp[i] = (short) (samples[a] + n);
	
			}
			samples = tmp;
		}
		return samples;
	}
	
}
