/*
 * Emits one EGLContext for OpenGL ES 2 and then completes. The first subscription initialises the
 * default EGL display, takes the first config with an RGB colour buffer, level 0, ES 2 rendering
 * and pbuffer surfaces, and creates a context that shares with no other. The context is kept in a
 * static field, so every later subscription in the process emits that same context.
 */
package com.dalviza.melribex.api.openGL;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import rx.Observable;
import rx.Subscriber;

public class EGLGetContextOnSubscribe implements Observable.OnSubscribe<EGLContext> {
    /**
     * Null until the first call creates it; shared by all instances.
     */
    private static EGLContext cachedContext = null;

    @Override
    public void call(Subscriber<? super EGLContext> subscriber) {
        if (cachedContext == null) {
            EGL10 egl10 = (EGL10)EGLContext.getEGL();
            EGLDisplay eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl10.eglInitialize(eglDisplay, version);
            // Key and value pairs closed by EGL_NONE, as eglChooseConfig expects.
            int[] configAttributes = {
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            egl10.eglChooseConfig(eglDisplay, configAttributes, configs, 1, numConfigs);
            EGLConfig eglConfig = configs[0];
            int[] contextAttributes = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            cachedContext = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);
        }
        // Only the item is skipped for an unsubscribed subscriber; onCompleted is still sent.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(cachedContext);
        }
        subscriber.onCompleted();
    }
}
