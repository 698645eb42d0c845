package com.dalviza.melribex.render;

public class FlipResampler {

	/**
	 * Resample from the source sample rate to 44.1khz.
	 *
	 * Assumes little-endian 16-bit PCM input and returns the same format.
	 */
	public static byte[] resample (byte[] in, int srcRate)
	{
			// convert to shorts
			short[] ms = new short[in.length/2];
			// Each short is built low byte first. An odd trailing byte is ignored.
			for (int i=0, index=0;i<ms.length;i++)
			{
				short sidx;
				sidx = 0;
				for (byte b=0;b<2;b++)
					sidx |= (short)((in[index++]&0xFF) << (b*8));
				ms[i] = sidx;
			}

			new LinearInterpolation();
			// The result is always at 44100 Hz, and input already at that rate comes back
			// unchanged.
			ms = LinearInterpolation.resampleLinear(srcRate, ms);

			// convert back to little-endian bytes
			byte[] out = new byte[ms.length*2];
			for (int i=0;i<ms.length;i++)
			{
				out[i*2] = (byte)(ms[i] & 0xFF);
				out[(i*2)+1] = (byte)((ms[i] >> 8) & 0xFF);
			}
			return out;
	}

}
