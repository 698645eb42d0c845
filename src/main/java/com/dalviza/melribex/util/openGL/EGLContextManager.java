/*
 * Creates an EGL display, config, context and surface through the EGL10 API, then makes them
 * current on the calling thread. The constructors only store the sizes, the shared context and an
 * optional window. initialize does all the EGL work and must run before makeCurrent, which before
 * that would pass the placeholder values. Without a window an offscreen pbuffer of width by height
 * is made; with a window, a window surface on it is made, using a config with more attribute
 * requirements.
 */
package com.dalviza.melribex.util.openGL;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLContextManager {
    private EGLContext shareContext;
    public EGLContext context;
    public EGLDisplay display;
    public EGLSurface surface;
    private int width;
    private int height;
    private Surface window;
    public static int contextCount = 1;

    /**
     * Placeholders until initialize runs: no shared context, no display and no surface, while
     * context stays null.
     */
    private EGLContextManager(int w, int h) {
        this.shareContext = EGL10.EGL_NO_CONTEXT;
        this.context = null;
        this.display = EGL10.EGL_NO_DISPLAY;
        this.surface = EGL10.EGL_NO_SURFACE;

        this.width = w;
        this.height = h;
    }
    /**
     * shared is passed to eglCreateContext, so the new context can use textures and buffers
     * created in it.
     */
    public EGLContextManager(EGLContext shared, int w, int h) {
        this(w, h);
        this.shareContext = shared;
    }
    /**
     * A non-null window switches initialize to the window config list and a window surface; w and
     * h are then not used by initialize.
     */
    public EGLContextManager(EGLContext shared, Surface window, int w, int h) {
        this(shared, w, h);
        this.window = window;
    }

    public final EGLContextManager initialize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        this.display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The version array receives the major and minor EGL version, which are not read
        // afterwards.
        egl.eglInitialize(display, version);

        // EGL attribute/value pairs, each list terminated by EGL_NONE (12344)
        int[] configAttributes = null;
        if (window == null) {
            configAttributes = new int[]{
                    12351, 12430,
                    12329, 0,
                    12352, 4,
                    12339, 1,
                    12344
            };
        } else {
            configAttributes = new int[]{
                    12351, 12430,
                    12329, 0,
                    12324, 8,
                    12323, 8,
                    12322, 8,
                    12321, 8,
                    12352, 4,
                    12339, 4,
                    12610, 1,
                    12344
            };
        }

        // Only the first matching config is taken. If nothing matches, creation stops, since no
        // context or surface can be made.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, configs.length, numConfigs);
        if (numConfigs[0] == 0) {
            throw new IllegalStateException("No useable EGL config was found");
        }
        EGLConfig config = configs[0];

        this.context = egl.eglCreateContext(display, config, shareContext, new int[] {
                12440, 2, 12344
        });

        // The pbuffer takes its width and height from the constructor's w and h.
        if (this.window == null) {
            // Create pixel buffer surface
            int[] pbufferAttribs = {
                    12375, width,
                    12374, height,
                    12344
            };
            surface = egl.eglCreatePbufferSurface(display, config, pbufferAttribs);
        } else {
            // A list holding only the EGL_NONE terminator requests the default window surface
            // attributes.
            int[] surfaceAttribs = {
                    12344
            };
            surface = egl.eglCreateWindowSurface(display, config, this.window, surfaceAttribs);
        }

        return this;
    }

    /**
     * Binds the same surface for both drawing and reading on the calling thread, and returns this
     * so it can chain after initialize().
     */
    public final EGLContextManager makeCurrent() {
        ((EGL10) EGLContext.getEGL()).eglMakeCurrent(display, surface, surface, context);
        return this;
    }
}
