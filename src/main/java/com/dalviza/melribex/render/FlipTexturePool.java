/*
 * Keeps OpenGL texture ids in two deques so ids can be reused across bitmap uploads. loadTexture
 * takes a recycled id or generates one, uploads the bitmap and marks the id active. recycleTexture
 * moves an active id back for reuse, and deleteTextures deletes every id and empties both deques.
 * Each method is synchronized. The methods that call GL make a temporary EGL context built on
 * OpenGLApi.getEglContext() current for the duration of the call.
 */
package com.dalviza.melribex.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.util.ArrayDeque;
import java.util.Deque;

public class FlipTexturePool 
{

	public Deque<Integer> recycledTextures = new ArrayDeque<Integer>();
	public Deque<Integer> activeTextures = new ArrayDeque<Integer>();

	public FlipTexturePool() {}

	public final synchronized void deleteTextures() {

		EGLContextManager conman = new EGLContextManager(OpenGLApi.getEglContext(), EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create().makeCurrent();
		
            // A single one-element array is reused, so ids are deleted one call at a time.
            int[] single_to_delete = new int[1];
            for(int i : recycledTextures) {
                single_to_delete[0] = i;
                OpenGLResourceManager.deleteTextures(single_to_delete.length, single_to_delete);
            }
            for(int i : activeTextures) {
                single_to_delete[0] = i;
                OpenGLResourceManager.deleteTextures(single_to_delete.length, single_to_delete);
            }
            activeTextures.clear();
            recycledTextures.clear();
		conman.release();
		
	}

    /**
     * Uploads bitmap into a 2D texture of the shared context, reusing a recycled id when there is
     * one, and returns the id, now active until recycleTexture.
     */
    public final synchronized int loadTexture(Bitmap bitmap)
    {
		EGLContextManager conman = new EGLContextManager(OpenGLApi.getEglContext(), EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create().makeCurrent();

		// poll takes the oldest recycled id, since add appends at the tail, so ids are reused in
		// the order they were recycled.
		int texid = recycledTextures.isEmpty() ? OpenGLResourceManager.genTextures(1)[0] : recycledTextures.poll();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texid);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// Finished before the context goes, so the render node's context sees the whole upload.
		GLES20.glFinish();
		activeTextures.add(texid);

		conman.release();
		return texid;
    }

    public final synchronized void recycleTexture(int texid)
    {
    		// texid is boxed, so this removes by value. An id that is not active is ignored, which
    		// keeps a repeated recycle from listing an id twice.
    		if (activeTextures.remove(texid))
    		{
    			recycledTextures.add(texid);
    		}
    }

}
