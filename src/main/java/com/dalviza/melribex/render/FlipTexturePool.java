package com.dalviza.melribex.render;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.util.ArrayDeque;
import java.util.Deque;

public class FlipTexturePool 
{

	/**
	 * Texture ids are boxed as Integer. recycleTexture moves only ids that are present in
	 * activeTextures.
	 */
	public Deque<Integer> recycledTextures = new ArrayDeque<Integer>();
	public Deque<Integer> activeTextures = new ArrayDeque<Integer>();

	public FlipTexturePool() {}

	public final synchronized void deleteTextures() {

		EGLContextManager conman = new EGLContextManager(OpenGLApi.getEglContext(), EGLContextManager.a, EGLContextManager.a).a().b();
		
            // One id is deleted per call, reusing the same one-element array.
            int[] single_to_delete = new int[1];
            for(int i : recycledTextures) {
                single_to_delete[0] = i;
                OpenGLResourceManager.a(single_to_delete.length, single_to_delete);
            }
            for(int i : activeTextures) {
                single_to_delete[0] = i;
                OpenGLResourceManager.a(single_to_delete.length, single_to_delete);
            }
            // Both deques are empty afterwards, so ids handed out earlier must not be recycled
            // again.
            activeTextures.clear();
            recycledTextures.clear();
		conman.d();
		
	}

    public final synchronized void recycleTexture(int texid)
    {
    		// Ids not in activeTextures are ignored, so recycling an id twice does not duplicate
    		// it.
    		if (activeTextures.remove(texid))
    		{
    			recycledTextures.add(texid);
    		}
    }

}
