package com.dalviza.melribex.render.vortexGraph;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A SurfaceTexture on an external GL texture, and the Surface that feeds it (a decoder's output,
 * or a canvas to draw on). The texture name is the caller's: it creates and deletes it.
 */
public class SurfaceTextureHolder {
    public final int textureId;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public SurfaceTextureHolder(int textureId, int width, int height) {
        this.textureId = textureId;
        this.surfaceTexture = new SurfaceTexture(textureId);
        this.surfaceTexture.setDefaultBufferSize(width, height);
        this.surface = new Surface(this.surfaceTexture);
    }

    /**
     * Releases the Surface and the SurfaceTexture; the texture name stays with the caller.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
    }
}
