/*
 * Answers every EGL 1.0 call without native code. Lookups hand back fixed or freshly numbered
 * handles, output arrays are filled with fixed values, and boolean calls report success. Nothing
 * ties the calls together: a context made current is not remembered, so the current-object queries
 * always return the EGL_NO_* constants, and eglGetError always reports EGL_SUCCESS.
 */
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stands in for Android's EGL 1.0 binding, which {@code EGLContext.getEGL()} hands out: its
 * methods are native, and Robolectric neither loads javax.* classes into its sandbox nor models
 * EGL 1.0 (only EGL14). A plain host EGL for the start and the tests (it is on their class path
 * ahead of the android-all jar): displays, configs, contexts and surfaces are bare handles, every
 * call succeeds, nothing is drawn and no context is ever current.
 */
public class EGLImpl implements EGL10 {
    /**
     * Shared by all instances and by every kind of created object, so each context or surface gets
     * a distinct handle, counting up from 1; distinct handles keep EGLContextImpl.equals from
     * treating two contexts as one.
     */
    private static final AtomicLong handles = new AtomicLong();

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // Every call returns a new display object with the same handle 1.
        return new EGLDisplayImpl(1);
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        // The version is written only when the array has room for both numbers, and it reads as
        // 1.4.
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // Attributes are ignored, so any request gets the single config that eglGetConfigs
        // reports.
        return eglGetConfigs(display, configs, size, count);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // The count is set to 1 even when no array is given, which suits the count-only form of
        // the query; configs[0] is written only when at least one slot is asked for.
        if (configs != null && size > 0) {
            configs[0] = new EGLConfigImpl(1);
        }
        if (count != null) {
            count[0] = 1;
        }
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // value must be non-null with at least one slot; every attribute reads as 0.
        value[0] = 0;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        // Sharing and attributes are ignored; each context is new and numbered by the shared
        // counter.
        return new EGLContextImpl(handles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        // Surfaces of every kind draw from the same counter as contexts.
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        // eglMakeCurrent tracks nothing, so no context is ever current.
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        // Every queried string, such as the vendor or extensions, is empty.
        return "";
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
