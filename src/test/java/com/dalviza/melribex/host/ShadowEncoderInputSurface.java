package com.dalviza.melribex.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.charset.StandardCharsets;

/**
 * The input surface of a device's video encoder, which Robolectric's MediaCodec lacks. The app
 * draws each frame into the surface with GL (the host EGL draws nothing), then drains the encoder:
 * in place of the frame the GPU would have drawn, one small frame marker is queued as the
 * encoder's input when a drain finds none waiting, and Robolectric's codec passes it on as the
 * encoded sample. Codecs without an input surface are Robolectric's own.
 */
@Implements(MediaCodec.class)
public class ShadowEncoderInputSurface extends ShadowMediaCodec {
    /** What the encoder puts out for each frame drawn into its input surface. */
    public static final byte[] FRAME = "frame".getBytes(StandardCharsets.US_ASCII);

    @RealObject
    private MediaCodec codec;
    private boolean hasInputSurface;
    private int framesWaiting;

    @Implementation
    protected Surface createInputSurface() {
        hasInputSurface = true;
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (hasInputSurface && framesWaiting == 0) {
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                codec.getInputBuffer(index).put(FRAME);
                codec.queueInputBuffer(index, 0, FRAME.length, 0, 0);
                framesWaiting++;
            }
        }
        int index = super.native_dequeueOutputBuffer(info, timeoutUs);
        if (hasInputSurface && index >= 0) {
            framesWaiting--;
        }
        return index;
    }
}
