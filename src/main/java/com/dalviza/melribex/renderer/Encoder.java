/*
 * SlideshowOutput that writes encoded video to a file path through a native encoder reference made
 * in the constructor. The static block runs FlipRenderer.init() before any native call, and
 * dispose() releases the native encoder.
 */
package com.dalviza.melribex.renderer;

public class Encoder extends SlideshowOutput {
    public enum VideoConfig {
        kVideoConfig_LowRes, kVideoConfig_Normal, kVideoConfig_HigherBitrate
    }

    static {
        FlipRenderer.init();
    }

    public Encoder(String outputFile) {
        nativeRef = createEncoderRef(outputFile);
    }

    @Override
    public final SlideshowOutput.SlideshowMode getMode() {
        return SlideshowMode.ENCODE;
    }

    public final void dispose() {
        disposeEncoder(nativeRef);
    }

    private native long createEncoderRef(String outputFile);
    private native void disposeEncoder(long encoderRef);
    private native void setVideoOutput(long encoderRef, int configValue);
}
