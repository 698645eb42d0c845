/*
 * Owns one EGL display, context and drawing surface for OpenGL ES 2 rendering. Construction only
 * stores parameters; create() initializes the default display, picks a config, makes a context
 * sharing objects with the given shared context, and builds an offscreen pbuffer of width by
 * height or, when a target Surface was given, a window surface on it. Callers then use
 * makeCurrent() on the rendering thread, swapBuffers() to present, and release() to tear it down.
 */
package com.google.android.exoplayer.melribex.openGL;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLContextManager {
  /**
   * Side length in pixels for a tiny offscreen surface; the resource manager builds its 1×1 helper
   * pbuffer with it.
   */
  public static int DEFAULT_SIZE = 1;
  private Surface targetSurface;
  private EGLDisplay display;
  private EGLSurface surface;
  private EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;
  private EGLContext context = null;
  /**
   * Width and height size only the pbuffer; a window surface takes its size from the Surface.
   */
  private int width;
  private int height;

  private EGLContextManager(int width, int height) {
    this.display = EGL10.EGL_NO_DISPLAY;
    this.surface = EGL10.EGL_NO_SURFACE;
    this.width = width;
    this.height = height;
  }

  public EGLContextManager(EGLContext sharedContext, int width, int height) {
    this(width, height);
    this.sharedContext = sharedContext;
  }

  public EGLContextManager(EGLContext sharedContext, Surface surface, int width, int height) {
    this(sharedContext, width, height);
    this.targetSurface = surface;
  }

  public final EGLContextManager create() {
    EGL10 egl10 = (EGL10)EGLContext.getEGL();
    this.display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    egl10.eglInitialize(this.display, new int[2]);
    // A pbuffer needs only an ES2-renderable offscreen config; a window config also asks for 8-bit
    // red, green and blue and the Android recordable flag so frames drawn to it can be recorded.
    int[] configSpec = this.targetSurface == null ? new int[] {
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
        EGL10.EGL_LEVEL, 0,
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
        EGL10.EGL_NONE
    } : new int[] {
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
        EGL10.EGL_LEVEL, 0,
        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
        EGLExt.EGL_RECORDABLE_ANDROID, 1,
        EGL10.EGL_NONE
    };

    EGLConfig[] eglConfigs = new EGLConfig[1];
    int[] numConfigs = new int[1];

    // Only one matching config is requested; numConfigs reports whether any matched.
    egl10.eglChooseConfig(this.display, configSpec, eglConfigs, eglConfigs.length, numConfigs);

    // A missing config is logged and creation stops, since no context or surface can be made.
    if (numConfigs[0] == 0) {
      Log.e("EGLContextManager", "No useable configs were found, destination surface null: " +
          (this.targetSurface == null) );
      throw new IllegalStateException("No useable EGL config was found");
    }

    EGLConfig eglConfig = eglConfigs[0];

    int[] contextAttrs = new int[] {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
        EGL10.EGL_NONE
    };

    // Passing the shared context lets textures and programs made in either context be used in the
    // other.
    this.context = egl10.eglCreateContext(this.display, eglConfig, this.sharedContext, contextAttrs);

    if (this.targetSurface == null) {
      int[] surfaceAttrs = new int[] {
        EGL10.EGL_WIDTH, this.width, EGL10.EGL_HEIGHT, this.height,
        EGL10.EGL_NONE
      };

      this.surface = egl10.eglCreatePbufferSurface(this.display, eglConfig, surfaceAttrs);
    }
    else {
      int[] surfaceAttrs = new int[] {
        EGL10.EGL_NONE
      };

      this.surface = egl10.eglCreateWindowSurface(this.display, eglConfig, this.targetSurface, surfaceAttrs);
    }

    return this;
  }

  public final EGLContextManager makeCurrent() {
    EGL10 egl10 = (EGL10)EGLContext.getEGL();
    EGLSurface eGLSurface = this.surface;
    // The same surface is bound for drawing and reading, tying the context to the calling thread
    // until another makeCurrent.
    egl10.eglMakeCurrent(this.display, eGLSurface, eGLSurface, this.context);
    return this;
  }

  public final boolean swapBuffers() {
    EGL10 egl10 = (EGL10)EGLContext.getEGL();
    egl10.eglSwapBuffers(this.display, this.surface);
    // Only a lost context reports false; any other EGL error after the swap still returns true.
    return egl10.eglGetError() != EGL11.EGL_CONTEXT_LOST;
  }

  public final void release() {
    EGL10 egl10 = (EGL10)EGLContext.getEGL();
    // Unbinding first keeps the surface and context from being current while they are destroyed.
    egl10.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    if (this.surface != null) {
      egl10.eglDestroySurface(this.display, this.surface);
      // Each handle is nulled once destroyed, so its destroy step is skipped on a later release.
      this.surface = null;
    }
    if (this.context != null) {
      egl10.eglDestroyContext(this.display, this.context);
      this.context = null;
    }
    if (this.display != null) {
      egl10.eglTerminate(this.display);
      this.display = null;
    }
  }
}
