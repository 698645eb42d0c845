/*
 * Listens for SurfaceTexture frame-available callbacks but ignores every one; onFrameAvailable has
 * no body and no state.
 */
package com.google.android.exoplayer.melribex;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class InputSurface implements SurfaceTexture.OnFrameAvailableListener {
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }
}
