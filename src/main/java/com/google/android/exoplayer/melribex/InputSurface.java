package com.google.android.exoplayer.melribex;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

/**
 * Receives SurfaceTexture frame callbacks and does nothing with them.
 */
@TargetApi(17)
class InputSurface implements SurfaceTexture.OnFrameAvailableListener {
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }
}
