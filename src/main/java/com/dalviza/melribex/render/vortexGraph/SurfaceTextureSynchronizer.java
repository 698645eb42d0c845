package com.dalviza.melribex.render.vortexGraph;

import android.graphics.SurfaceTexture;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

/**
 * Hands decoded video frames from a decoder node to the render node through one SurfaceTexture.
 * The decoder clears the frame-ready flag, renders a buffer to the surface and waits; the
 * SurfaceTexture reports the frame to the frame listener; the render node latches it
 * (updateTexImage), draws it and signals the frame, which lets the decoder go on.
 */
public class SurfaceTextureSynchronizer {

    /**
     * Told each time a frame arrives on the surface.
     */
    public interface Listener {
        void onFrameAvailable();
    }

    public final SurfaceTextureHolder holder;

    /**
     * Set by the decoder node before decoding starts.
     */
    public volatile Listener frameListener;

    private final Object lock = new Object();
    private boolean frameReady = true;
    private boolean released = false;

    /**
     * The external texture is created on a context sharing the app's root GL context, so the render
     * node's context (which shares it too) can draw it.
     */
    public SurfaceTextureSynchronizer(int width, int height) {
        final EGLContextManager contextManager = new EGLContextManager(OpenGLApi.getEglContext(),
                EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create().makeCurrent();
        try {
            final int textureId = OpenGLResourceManager.genTextures(1)[0];
            this.holder = new SurfaceTextureHolder(textureId, width, height);
        } finally {
            contextManager.release();
        }
        this.holder.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                final Listener listener = frameListener;
                if (listener != null) {
                    listener.onFrameAvailable();
                }
            }
        });
    }

    /**
     * Marks the surface busy: the next frame rendered to it has not been drawn yet.
     */
    public void resetFrameReady() {
        synchronized (lock) {
            frameReady = false;
        }
    }

    /**
     * Called by the render node once the frame is drawn (and on stop, to free a waiting decoder).
     */
    public void signalFrame() {
        synchronized (lock) {
            frameReady = true;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until the frame last rendered to the surface has been drawn, or until released.
     */
    public void waitForFrame() {
        synchronized (lock) {
            while (!frameReady && !released) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Frees any waiting decoder, then the surface and the texture. Safe to call twice.
     */
    public void release() {
        synchronized (lock) {
            if (released) {
                return;
            }
            released = true;
            lock.notifyAll();
        }
        holder.surfaceTexture.setOnFrameAvailableListener(null);
        final EGLContextManager contextManager = new EGLContextManager(OpenGLApi.getEglContext(),
                EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create().makeCurrent();
        try {
            OpenGLResourceManager.deleteTextures(1, new int[]{holder.textureId});
            holder.release();
        } finally {
            contextManager.release();
        }
    }
}
