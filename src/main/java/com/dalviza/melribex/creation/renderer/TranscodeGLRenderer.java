package com.dalviza.melribex.creation.renderer;

import android.graphics.SurfaceTexture;

import com.dalviza.melribex.api.creation.Dimension;

/**
 * The renderer of TranscodePlayer: a ClipGLRenderer whose video textures are sized to the output
 * dimension of the transcode, so the preview matches what will be written.
 */
public class TranscodeGLRenderer extends ClipGLRenderer {

    public interface Listener {
        void onTexturesCreated(SurfaceTexture videoTexture, SurfaceTexture filterTexture, SurfaceTexture imageTexture,
                               SurfaceTexture blurTexture, SurfaceTexture overlayTexture, SurfaceTexture outputTexture);
    }

    public Listener listener;

    /**
     * The size the video is transcoded to; null keeps the textures at their default size.
     */
    public Dimension outputDimension;

    @Override
    protected void onTexturesCreated(SurfaceTexture texture0, SurfaceTexture texture1, SurfaceTexture texture2,
                                     SurfaceTexture texture3, SurfaceTexture texture4, SurfaceTexture texture5) {
        updateBufferSizes();
        if (listener != null) {
            listener.onTexturesCreated(texture0, texture1, texture2, texture3, texture4, texture5);
        }
    }

    /**
     * Gives every texture the output size. Does nothing until outputDimension is set, and skips
     * textures that don't exist yet.
     */
    public final synchronized void updateBufferSizes() {
        if (outputDimension == null) {
            return;
        }
        for (SurfaceTexture texture : textures) {
            if (texture != null) {
                texture.setDefaultBufferSize(outputDimension.outputWidth, outputDimension.outputHeight);
            }
        }
    }
}
