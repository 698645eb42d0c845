/*
 * Stand-in for com.ss.android.medialib.AVCEncoder of the vendor media SDK (no source or artifact
 * here): the H.264 hardware encoder the native engine draws into. Frames arrive through the input
 * surface; each encode call drains what the codec has produced and hands it to the caller (codec
 * config once, then the encoded samples).
 */
package com.ss.android.medialib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AVCEncoder {
    private static final String TAG = "AVCEncoder";
    private static final String MIME = "video/avc";

    private AVCEncoderInterface caller;
    private MediaCodec codec;
    private Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void setEncoderCaller(AVCEncoderInterface caller) {
        this.caller = caller;
    }

    /**
     * Starts the encoder; returns its input surface, or null when the device has no usable H.264
     * encoder.
     */
    public Surface initAVCEncoder(int width, int height, int bitrate, int frameRate, boolean isDirectCallback) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
            return inputSurface;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "No H.264 encoder", e);
            uninitAVCEncoder();
            return null;
        }
    }

    public void uninitAVCEncoder() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
                // never started
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * The frame itself came through the input surface; this passes on what the codec has encoded
     * so far. Audio frames are not encoded here.
     */
    public void encode(byte[] data, int size, boolean isAudioFrame) {
        if (!isAudioFrame) {
            drain();
        }
    }

    /**
     * Called once a frame has been drawn into the input surface; returns the encoded bytes handed
     * to the caller.
     */
    public int encode(int inputTexture, int presentationTimeUs, boolean useTexAsyncCopy) {
        return drain();
    }

    private int drain() {
        if (codec == null) {
            return 0;
        }
        int written = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index < 0) {
                // Nothing ready yet, or a format or buffer change that needs no action here.
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return written;
                }
                continue;
            }
            ByteBuffer buffer = codec.getOutputBuffer(index);
            byte[] bytes = new byte[info.size];
            if (buffer != null && info.size > 0) {
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                buffer.get(bytes);
            }
            codec.releaseOutputBuffer(index, false);
            if (caller != null && bytes.length > 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    caller.onSetCodecConfig(bytes);
                } else {
                    caller.onWriteFile(bytes, bytes.length, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0);
                    written += bytes.length;
                }
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return written;
            }
        }
    }
}
