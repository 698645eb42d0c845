package com.dalviza.melribex.creation;

import android.opengl.GLSurfaceView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.creation.OpenGLApi;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the OpenGL ES 2 contexts of the creation screens' GLSurfaceViews. Each context shares its
 * objects with the app's shared EGL context when one exists, so textures made by the render code
 * can be drawn on screen.
 */
public class MelribexEGLContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext shared = OpenGLApi.getEglContext();
        EGLContext context = egl.eglCreateContext(display, eglConfig,
                shared != null ? shared : EGL10.EGL_NO_CONTEXT, attributes);
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            // A shared context may come from another display; fall back to an unshared one.
            Log.w("FG/MelribexEGLContextFactory", "shared context refused, error " + egl.eglGetError());
            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
        }
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        if (!egl.eglDestroyContext(display, context)) {
            Log.e("FG/MelribexEGLContextFactory", "eglDestroyContext failed, error " + egl.eglGetError());
        }
    }
}
