package com.dalviza.melribex.render;

import com.dalviza.melribex.render.libresample4j.Resampler;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Helpers for converting between 16-bit PCM bytes and float samples in [-1, 1].
 */
public class AudioResampler {

	public static int bufferSize = 65536;

	public boolean resamplingEnabled = true;
	private FlipResampler flipResampler = new FlipResampler();
    public Resampler resampler = new Resampler();

    /*
     * pcm16ToFloat just converts one sample format to another,
     * Byte Buffer is showed in pcm 16 format, each pair of bytes represents a short
     * samples are scaled by 1/32768 and clamped to [-1, 1]
    **/

    public static FloatBuffer pcm16ToFloat(ByteBuffer inBuffer){
        FloatBuffer outBuffer;
        float tmp;
        // Shorts are read in inBuffer's current byte order, starting at its position. An odd
        // trailing byte is dropped.
        ShortBuffer tmpBuffer = inBuffer.asShortBuffer();  // 2 bytes to each short
        outBuffer = FloatBuffer.allocate(tmpBuffer.limit());
        for (int i = 0; i < tmpBuffer.limit(); i++) {
            tmp = ((float)tmpBuffer.get(i)) / 32768.0f;
            if(tmp > 1.0f)
                tmp = 1.0f;
            else if(tmp < -1)
                tmp = -1;
            outBuffer.put(tmp);
        }
        // Returned without flip: the position equals the limit, so read by index or flip it first.
        return outBuffer;
    }

    /*
     * floatToPcm16 just converts one sample format to another,
     * Byte Buffer should be showed in pcm 16 format, each pair of bytes represents a short
    **/
    public static ByteBuffer floatToPcm16(FloatBuffer inFloatBuffer){

        ByteBuffer outBytes = ByteBuffer.allocate(inFloatBuffer.limit()*2);
        int tmp;
        for (int i = 0; i < inFloatBuffer.limit(); i++) {
            // Example: 0.5f becomes 16384, and 1.0f becomes 32768, which is clamped to 32767.
            tmp = (int)(inFloatBuffer.get(i)*32768.0f);
            if (tmp > Short.MAX_VALUE) {
                tmp = Short.MAX_VALUE;
            } else if( tmp < Short.MIN_VALUE) {
                tmp = Short.MIN_VALUE;
            }
            // The low byte is written first, so the output is little-endian whatever outBytes'
            // byte order is. The result is also returned unflipped.
            outBytes.put((byte)tmp);
            outBytes.put((byte)(tmp >> 8));
        }
        return outBytes;
    }

}
