/*
 * Builds an offscreen render target: an RGBA texture as the color attachment and a 16-bit depth
 * renderbuffer, joined in one framebuffer object. prepare() needs a current GL context and leaves
 * the framebuffer, texture and renderbuffer bound, so drawing that follows lands in the texture,
 * whose id can then be sampled. release() deletes whichever ids were set.
 */
package com.google.android.exoplayer.melribex.openGL;

import android.opengl.GLES20;

/**
 * Framebuffer which points at both a color and depth buffer.
 *
 */
public class GLFrameBuffer {
  private static String TAG = "fg/GLFrameBuffer";

  private int textureId;
  private int framebufferId;
  private int renderbufferId;

  public final int getTextureId() {
    return textureId;
  }

  public final int getFramebufferId() {
    return framebufferId;
  }

  public final int getRenderbufferId() {
    return renderbufferId;
  }

  /**
   * Prepares a framebuffer with a color texture and a depth buffer.
   * @param flip - sets the viewport to match the texture size
   */
  public final void prepare(int width, int height, boolean flip) {
    String info = "prepareFrameBuffer - w=" + width + " h=" + height;
    if(flip) {
      // Only with flip set does the viewport change to cover the whole target; otherwise the
      // caller's viewport stays.
      GLES20.glViewport(0, 0, width, height);
    }
    // The texture name comes from the resource manager so it is tracked with other textures; the
    // same array is reused for the framebuffer and renderbuffer names, each copied to its field
    // before the next generate overwrites it.
    int[] name = OpenGLResourceManager.genTextures(1);
    // checkGlError throws on a pending GL error, so a failing step stops prepare with the ids
    // assigned so far still set for release.
    OpenGLResourceManager.checkGlError("glGenTextures");
    // create a texture
    textureId = name[0];
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
      OpenGLResourceManager.checkGlError("glBindTexture " + this.textureId);
      // Null data allocates storage without filling it; a 1920×1080 target reserves 1920 × 1080 ×
      // 4 = 8,294,400 bytes.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float)GLES20.GL_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float)GLES20.GL_LINEAR);
      // Clamping on both axes stops edge samples wrapping around and lets non-power-of-two sizes
      // work in ES 2.0.
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      OpenGLResourceManager.checkGlError("glTexParameter");
      GLES20.glGenFramebuffers(1, name, 0);
      OpenGLResourceManager.checkGlError("glGenFramebuffers");
      // create a frame buffer
      framebufferId = name[0];
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
      OpenGLResourceManager.checkGlError("glBindFramebuffer " + this.framebufferId);
      GLES20.glGenRenderbuffers(1, name, 0);
      OpenGLResourceManager.checkGlError("glGenRenderbuffers");
      // create a render buffer
      renderbufferId = name[0];
      //create the buffer for depth only
      GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbufferId);
      OpenGLResourceManager.checkGlError("glBindRenderbuffer " + this.renderbufferId);
      // Two bytes per depth value: the same 1920×1080 target adds 4,147,200 bytes.
      GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
      OpenGLResourceManager.checkGlError("glRenderbufferStorage");

      // attach the depth buffer to the currently bound framebuffer object
      GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.renderbufferId);
      OpenGLResourceManager.checkGlError("glFramebufferRenderbuffer");
      // attach the texture as the color buffer
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
      OpenGLResourceManager.checkGlError("glFramebufferTexture2D");

      // Completeness is checked once both attachments are in place; an incomplete target throws
      // with the status value.
      int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
      if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        throw new java.lang.RuntimeException("Framebuffer not complete, status=" + status);
      }
      OpenGLResourceManager.checkGlError("prepareFramebuffer done");
  }

  public final void release() {
    int[] curName = new int[1];
    // An id of 0 was never generated and -1 was already released, so release before prepare or a
    // second release deletes nothing.
    if(textureId > 0) {
      curName[0] = textureId;
      // The texture goes through the resource manager to keep its records in step; framebuffer and
      // renderbuffer go straight to GL.
      OpenGLResourceManager.deleteTextures(1, curName);
      textureId = -1;
    }
    if(framebufferId > 0) {
      curName[0] = framebufferId;
      GLES20.glDeleteFramebuffers(1, curName, 0);
      framebufferId = -1;
    }
    if(renderbufferId > 0) {
      curName[0] = renderbufferId;
      GLES20.glDeleteRenderbuffers(1, curName, 0);
      renderbufferId = -1;
    }
  }
}
