/*
 * Stops and then releases a MediaCodec, logging and swallowing any Throwable from either step so
 * release is still tried after a failed stop; a null codec is ignored.
 */
package com.dalviza.melribex.util;

import android.media.MediaCodec;

import com.dalviza.melribex.Log;

public class MediaCodecs {

    public static void releaseCodec(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Throwable e) {
                Log.error("FG/MediaCodecs", "Error stopping MediaCodec", e);
            }
            try {
                codec.release();
            } catch (Throwable e) {
                Log.error("FG/MediaCodecs", "Error releasing MediaCodec", e);
            }
        }
    }
}
