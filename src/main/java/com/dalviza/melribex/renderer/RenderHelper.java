package com.dalviza.melribex.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a GLPreview into a GLSurfaceView: the GL thread's surface events are passed to the
 * native preview. The native side hands back a handle for its GL state when the surface is made;
 * nothing is drawn before that.
 */
final class RenderHelper implements GLSurfaceView.Renderer {

    private final GLPreview preview;
    private volatile long handle = 0;

    RenderHelper(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        handle = preview.surfaceCreatedNative(preview.nativeRef);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (handle != 0) {
            preview.surfaceChangedNative(handle, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (handle != 0) {
            preview.drawGLNative(handle);
        }
    }
}
