/*
 * Process-wide helper for OpenGL ES 2 objects. A lazily created singleton owns a root ES2 context,
 * which other code gets from getEglContext() to share with, plus a 1×1 pbuffer context sharing it.
 * Texture generation and deletion run through static methods that serialize the GL calls on one
 * lock, and shader compiling and program linking are static helpers. With the debug flag on,
 * texture and program ids made through these methods are recorded with their creation stack trace,
 * and flushResources() switches to the helper context, logs and deletes everything still recorded,
 * then restores the caller's context.
 */
package com.google.android.exoplayer.melribex.openGL;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.google.android.exoplayer.melribex.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Tracks allocated HW resources (textures, programs).
 */
public class OpenGLResourceManager {
  // Turn this on for debugging to dump stacktrace for resources that are running unbounded.
  private boolean debug = false;
  /**
   * Root context created with no sharing; handed out so other contexts can share its objects.
   */
  private EGLContext eglContext;
  /**
   * Holds the 1×1 pbuffer context, made current only while flushing.
   */
  private EGLContextManager contextManager;
  /**
   * Debug-only records: id to creation stack trace, and the list of live ids.
   */
  private Map<Integer, String> textureStacks = new HashMap<Integer, String>();
  private Map<Integer, String> programStacks = new HashMap<Integer, String>();
  private List<Integer> textureIds = new ArrayList<Integer>();
  private List<Integer> programIds = new ArrayList<Integer>();
  private static OpenGLResourceManager instance = null;

  /**
   * Serializes texture generate and delete calls across threads; program calls do not take it.
   */
  private Object glLock = new Object();

  private OpenGLResourceManager() {

  }

  /**
   * Synchronized so concurrent first calls create only one instance and one root context.
   */
  private static synchronized OpenGLResourceManager getInstance() {
    if (OpenGLResourceManager.instance == null) {
      OpenGLResourceManager.instance = new OpenGLResourceManager();
      EGL10 egl10 = (EGL10)EGLContext.getEGL();
      EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      int[] curVersion = new int[2];
      egl10.eglInitialize(display, curVersion);
      int[] configSpec = new int[] {
          EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
          EGL10.EGL_LEVEL, 0,
          EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
          EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
          EGL10.EGL_NONE
      };

      EGLConfig[] eglConfigs = new EGLConfig[1];
      int[] numConfigs = new int[1];

      // Asks for one ES2 pbuffer-capable config, the same request EGLContextManager makes for
      // offscreen surfaces.
      egl10.eglChooseConfig(display, configSpec, eglConfigs, eglConfigs.length, numConfigs);

      EGLConfig eglConfig = eglConfigs[0];

      int[] contextAttrs = new int[] {
          EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
          EGL10.EGL_NONE
      };

      // Create an OpenGL ES 2 context for sharing.
      instance.eglContext = egl10.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
      // The helper shares the root context, so objects from any context sharing the root can be
      // deleted while it is current.
      instance.contextManager = new EGLContextManager(instance.eglContext, EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create();
    }
    return OpenGLResourceManager.instance;
  }

  /**
   * Returns num new texture names; in debug mode each is recorded with the stack trace of this
   * call.
   */
  private int[] genTexturesImpl(int num) {
    int[] curName = new int[num];
    synchronized(glLock) {
      GLES20.glGenTextures(num, curName, 0);
    }
    String nameString = new String();
    for(int i = 0; i < curName.length; i++) {
      nameString = nameString + curName[i] + ", ";
    }
    String info = "glGen " + num + " textures = " + nameString;
    if (instance.debug) {
      for(int i = 0; i < num; i++) {
        textureStacks.put(curName[i], Log.getStackTraceString(new Exception()));
        textureIds.add(curName[i]);
      }
    }
    return curName;
  }

  /**
   * Ids are copied into a fresh array of length num, so only the first num entries of textures are
   * used.
   */
  private void deleteTexturesImpl(int num, int[] textures) {
    int[] curName = new int[num];
    for(int i = 0; i < num; i++) {
      if (instance.debug) {
        int indexOf = -1;
        if (textures[i] >= 0) {
          indexOf = textureIds.indexOf(textures[i]);
        }
        textureStacks.remove(textures[i]);
        // The position is looked up first because List.remove with an int argument removes by
        // index, not by value.
        textureIds.remove(textureIds.indexOf(textures[i]));
      }
      curName[i] = textures[i];
    }
    synchronized(glLock) {
      Logging.logMessage("Deleting Textures: " + Arrays.toString(curName));
      // GL ignores 0 and names that are not textures.
      GLES20.glDeleteTextures(num, curName, 0);
      String nameString = new String();
      for(int i = 0; i < curName.length; i++) {
        nameString = nameString + curName[i] + ", ";
      }
      String info = "glDelete " + num + " textures = " + nameString;
    }

    if (instance.debug) {
      OpenGLResourceManager.checkGlError("glDeleteTexturesImpl");
    }
  }

  /**
   * GL_NO_ERROR returns quietly; anything else is logged with the op label and thrown as a
   * RuntimeException, so the first error found ends the call.
   */
  public static void checkGlError(String op) {
    int error;
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e("VG/OGLResourceManager", op + ": glError " + error);
      throw new RuntimeException(op + ": glError " + error);
    }
  }

  /**
   * Request the generation of num textures.
   */
  public static int[] genTextures(int num) {
    return OpenGLResourceManager.getInstance().genTexturesImpl(num);
  }

  /**
   * Delete the specified textures.
   */
  public static void deleteTextures(int num, int[]textures) {
    OpenGLResourceManager.getInstance().deleteTexturesImpl(num, textures);
  }

  /**
   * Create an openGL program.
   */
  public static int createProgram() {
    OpenGLResourceManager.getInstance();
    // glCreateProgram returns 0 on failure; in debug mode the returned id is recorded either way.
    int programId = GLES20.glCreateProgram();
    if (instance.debug) {
      instance.programStacks.put(programId, Log.getStackTraceString(new Exception()));
      instance.programIds.add(programId);
    }
    return programId;
  }

  /**
   * Delete the specified program id.
   */
  public static void deleteProgram(int program) {
    OpenGLResourceManager.getInstance();
    GLES20.glDeleteProgram(program);
    // In debug mode the id is also dropped from the records, so a later flush will not see it.
    if (instance.debug) {
      OpenGLResourceManager.checkGlError("glDeleteProgramImpl");

      int indexOf = -1;
      if (program >= 0) {
        indexOf = instance.programIds.indexOf(program);
      }

      instance.programStacks.remove(program);
      instance.programIds.remove(instance.programIds.indexOf(program));
    }
  }

  public static void flushResources() {
    OpenGLResourceManager.getInstance();
    // Flushing happens only with the debug flag on, since only then are ids recorded.
    if (instance.debug) {

    EGL10 egl10 = (EGL10)EGLContext.getEGL();

    // The caller's current context, display and surfaces are saved so they can be restored at the
    // end.
    EGLContext context = egl10.eglGetCurrentContext();
    EGLDisplay dpy = egl10.eglGetCurrentDisplay();
    EGLSurface read = egl10.eglGetCurrentSurface(0x305A);
    EGLSurface draw = egl10.eglGetCurrentSurface(0x3059);

    boolean madeCurrent = false;
    // The helper context is made current only when something needs deleting.
    if (instance.textureIds.size() > 0 ||
        instance.programIds.size() > 0) {
      madeCurrent = true;
        instance.contextManager.makeCurrent();
    }

    if (instance.textureIds.size() > 0) {
      if (instance.debug) {
        Log.e("VG/OGLResourceManager", "textures require flushing size = " + instance.textureIds.size());
        Log.e("VG/OGLResourceManager", instance.textureStacks.toString());
        instance.textureStacks.clear();
      }
      // Ids are copied out first because deleteTexturesImpl removes each from textureIds in debug
      // mode; with ids [5, 7] the array holds 5 and 7 before the list shrinks to empty.
      int[] textureNames = new int[instance.textureIds.size()];

      for (int i=0; i < instance.textureIds.size(); i++) {
        textureNames[i] = instance.textureIds.get(i).intValue();
      }
      instance.deleteTexturesImpl(instance.textureIds.size(), textureNames);
      instance.textureIds.clear();
    }

    if (instance.programIds.size() > 0) {
      if (instance.debug) {
        Log.e("VG/OGLResourceManager", "programs require flushing size = " + instance.programIds.size());
        Log.e("VG/OGLResourceManager", instance.programStacks.toString());
        instance.programStacks.clear();
      }
      // Walking from the end keeps earlier indices valid while deleteProgram removes each id from
      // programIds.
      for (int i = instance.programIds.size() - 1; i >= 0; i--) {
        int programId = instance.programIds.get(i).intValue();
        OpenGLResourceManager.deleteProgram(programId);
      }
      instance.programIds.clear();
    }

    if (madeCurrent) {
      // Rebinds the saved draw and read surfaces and context so the caller's rendering continues.
      egl10.eglMakeCurrent(dpy, draw, read, context);
    }

    }
  }

  public static EGLContext getEglContext() {
    OpenGLResourceManager.getInstance();
    return instance.eglContext;
  }

  /**
   * Returns a linked program id, or 0 after any compile or link failure, which is logged; callers
   * must test for 0.
   */
  public static int linkProgram(String vertexSource, String fragmentSource)
  {
    int mProgram = 0;
    int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
    if (vertexShader == 0) {
        return mProgram;
    }
    int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    if (pixelShader == 0) {
        // The vertex shader is freed when the fragment shader fails, leaving no shader object
        // behind.
        GLES20.glDeleteShader(vertexShader);
        return mProgram;
    }

    // The program goes through createProgram so debug mode records it.
    mProgram = OpenGLResourceManager.createProgram();
    if (mProgram != 0) {
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, pixelShader);
        GLES20.glLinkProgram(mProgram);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("VG/OGLResourceManager", "Could not link program: ");
            Log.e("VG/OGLResourceManager", GLES20.glGetProgramInfoLog(mProgram));
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            mProgram = 0;
        } else {
            // After a successful link the program keeps the linked code, so both shaders can be
            // detached and deleted at once.
            GLES20.glDetachShader(mProgram, vertexShader);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDetachShader(mProgram, pixelShader);
            GLES20.glDeleteShader(pixelShader);
        }
    }
    return mProgram;
}

  /**
   * Returns the shader id, or 0 if creation or compilation failed; a failed shader is deleted
   * after its info log is written.
   */
  private static int compileShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType);
    if (shader != 0) {
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("VG/OGLResourceManager", "Could not compile shader " + shaderType + ":");
            Log.e("VG/OGLResourceManager", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
    }
    return shader;
  }
}
