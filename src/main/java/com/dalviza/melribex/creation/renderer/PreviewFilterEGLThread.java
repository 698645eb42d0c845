/*
 * Runs a private drawing thread with its own EGL display, context and window surfaces, driven by
 * flags that calls from other threads set under one lock. resume starts the thread;
 * onSurfaceReady, onSurfaceLost and bindSurface change the flags and wake it; pause stops it and
 * waits up to a second. Each pass reads the flags under the lock. Then, outside the lock, it
 * creates any missing surfaces and draws the primary renderer, and also the filter renderer when a
 * secondary surface exists, both with the same context. EGL state is touched only by the drawing
 * thread, from setUpEgl to tearDownEgl.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.creation.Dimension;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

/**
 * The GL thread of the creation preview. It owns one EGL context with two window surfaces: the
 * primary SurfaceView, where PreviewGLRenderer draws the melribex through the render engine, and
 * the secondary SurfaceView (once bound), where FilterGLRenderer draws the strip of filter or vibe
 * tiles from the same frame. Frames are drawn about 60 times a second while resumed.
 */
public class PreviewFilterEGLThread {
    private static final String TAG = "FG/PreviewFilterEGLThread";
    /**
     * The wait follows each draw, so a pass takes 16 ms plus the draw time, a little under 60
     * frames a second.
     */
    private static final long FRAME_INTERVAL_MS = 16;

    /**
     * What FilterGLRenderer needs of the frame it draws tiles from.
     */
    public static class FrameInfo {
        /**
         * Used when the renderer has no dimension yet.
         */
        public Dimension flipDimension = Dimension.SQUARE;
        public RectF crop;
        public int orientation;
        public float rotationAngle;
        public boolean flipped;
        /**
         * True for an external (SurfaceTexture) texture, false for a 2D one.
         */
        public boolean isVideo = true;
        /**
         * A texture of the preview's context; the filter strip can sample it because both surfaces
         * are drawn with that one context.
         */
        public int textureId;
    }

    public final PreviewGLRenderer renderer;
    public final FilterGLRenderer filterRenderer;
    private final SurfaceView primarySurfaceView;
    private SurfaceView secondarySurfaceView;

    /**
     * running, thread and the three surface flags are read and changed under this lock, and
     * notifyAll on it wakes the drawing thread early.
     */
    private final Object lock = new Object();
    private Thread thread;
    private boolean running;
    private boolean primaryReady;
    /**
     * Set when the surface goes away and cleared once the thread has destroyed the window
     * surfaces, so it records a loss the thread has not handled yet.
     */
    private boolean primaryLost;
    private boolean secondaryPending;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;
    private EGLSurface primarySurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface secondarySurface = EGL14.EGL_NO_SURFACE;
    /**
     * Whether onSurfaceCreated has run on each renderer in the current context; reset with every
     * new context so a restart creates their GL objects again.
     */
    private boolean rendererCreated;
    private boolean filterRendererCreated;

    public PreviewFilterEGLThread(PreviewGLRenderer renderer, SurfaceView primarySurfaceView, RenderManager renderManager) {
        this.renderer = renderer;
        this.primarySurfaceView = primarySurfaceView;
        // The primary view's context must be an ActivityLifecycleProvider, or this cast throws.
        this.filterRenderer = new FilterGLRenderer((ActivityLifecycleProvider) primarySurfaceView.getContext(), renderManager);
    }

    /**
     * Starts the drawing thread if it isn't running.
     */
    public final void resume() {
        synchronized (lock) {
            // A second resume while running starts nothing.
            if (running) {
                return;
            }
            running = true;
            thread = new Thread(this::run, "PreviewFilterEGLThread");
            thread.start();
        }
    }

    /**
     * Stops the drawing thread and waits for it to release its GL resources.
     */
    public final void pause() {
        Thread stopping;
        synchronized (lock) {
            running = false;
            stopping = thread;
            // Clearing thread under the lock lets a later resume start a fresh thread while this
            // one winds down.
            thread = null;
            lock.notifyAll();
        }
        // The drawing thread can't wait for its own end, and the join gives up after a second
        // rather than block the caller.
        if (stopping != null && stopping != Thread.currentThread()) {
            try {
                stopping.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The primary surface exists; the thread attaches to it on its next pass.
     */
    public final void onSurfaceReady() {
        synchronized (lock) {
            primaryReady = true;
            primaryLost = false;
            lock.notifyAll();
        }
    }

    /**
     * The primary surface is going away; the thread stops drawing to it.
     */
    public final void onSurfaceLost() {
        synchronized (lock) {
            primaryReady = false;
            primaryLost = true;
            lock.notifyAll();
        }
    }

    /**
     * Draws the filter strip into this view from now on.
     */
    public final void bindSurface(SurfaceView surfaceView) {
        synchronized (lock) {
            secondarySurfaceView = surfaceView;
            // The surface is made on the thread's next pass and replaces any earlier secondary
            // surface.
            secondaryPending = true;
            lock.notifyAll();
        }
    }

    private void run() {
        try {
            setUpEgl();
            while (true) {
                boolean drawPrimary;
                boolean bindSecondary;
                synchronized (lock) {
                    if (!running) {
                        // pause clears running; leaving the loop runs tearDownEgl in the finally
                        // block.
                        break;
                    }
                    if (primaryLost) {
                        // Destroys both window surfaces; the primary one is made again once
                        // onSurfaceReady arrives.
                        releaseWindowSurfaces();
                        primaryLost = false;
                    }
                    drawPrimary = primaryReady;
                    bindSecondary = secondaryPending;
                    // Taken once: if creating the secondary surface fails below, it is tried again
                    // only after another bindSurface.
                    secondaryPending = false;
                    if (!drawPrimary) {
                        // Without a primary surface nothing is drawn; the thread polls every 16 ms
                        // or wakes on notifyAll.
                        lock.wait(FRAME_INTERVAL_MS);
                        continue;
                    }
                }
                // A failed creation leaves NO_SURFACE, so it is tried again on the next pass.
                if (primarySurface == EGL14.EGL_NO_SURFACE) {
                    primarySurface = createWindowSurface(primarySurfaceView);
                }
                if (bindSecondary && secondarySurfaceView != null) {
                    if (secondarySurface != EGL14.EGL_NO_SURFACE) {
                        // The old secondary surface is destroyed before the new view's surface is
                        // made, so a rebind never leaves two.
                        EGL14.eglDestroySurface(display, secondarySurface);
                    }
                    secondarySurface = createWindowSurface(secondarySurfaceView);
                }
                drawFrame();
                synchronized (lock) {
                    if (running) {
                        lock.wait(FRAME_INTERVAL_MS);
                    }
                }
            }
        } catch (InterruptedException e) {
            // When a wait is interrupted, the flag is restored and the thread ends through
            // tearDownEgl.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // An EGL setup failure or a renderer exception ends the thread after logging; running
            // stays set, so drawing restarts only after a pause and a resume.
            Log.e(TAG, "preview drawing stopped", e);
        } finally {
            tearDownEgl();
        }
    }

    private void drawFrame() {
        if (primarySurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        // Both surfaces share one context, so the renderers' GL objects live in it and each
        // surface only switches the draw target.
        EGL14.eglMakeCurrent(display, primarySurface, primarySurface, context);
        if (!rendererCreated) {
            // Deferred to the first frame so the renderer makes its GL objects while the context
            // is current on a real surface.
            renderer.onSurfaceCreated();
            rendererCreated = true;
        }
        renderer.onDrawFrame();
        EGL14.eglSwapBuffers(display, primarySurface);

        if (secondarySurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(display, secondarySurface, secondarySurface, context);
            if (!filterRendererCreated) {
                filterRenderer.onSurfaceCreated();
                filterRendererCreated = true;
            }
            // The frame info is built from the primary renderer's state just after it drew, so the
            // strip matches the preview.
            filterRenderer.onDrawFrame(currentFrameInfo());
            EGL14.eglSwapBuffers(display, secondarySurface);
        }
    }

    /**
     * The frame the preview shows now, for the filter strip.
     */
    private FrameInfo currentFrameInfo() {
        FrameInfo info = new FrameInfo();
        if (renderer.dimension != null) {
            info.flipDimension = renderer.dimension;
        }
        // Takes the texture of the track the preview is on, so the tiles filter the same picture.
        int track = renderer.currentTrack();
        info.textureId = renderer.textureIdForTrack(track);
        ClipInfo clip = renderer.player != null ? renderer.player.currentClip : null;
        // Crop, rotation and flip come from the current clip; other clip kinds and a missing clip
        // keep the FrameInfo defaults.
        if (clip instanceof ClipInfoVideo) {
            ClipInfoVideo video = (ClipInfoVideo) clip;
            info.crop = video.cropRect;
            info.orientation = video.rotation;
            info.flipped = video.flipped;
        } else if (clip instanceof ClipInfoPhoto) {
            ClipInfoPhoto photo = (ClipInfoPhoto) clip;
            info.crop = photo.cropRect;
            info.orientation = photo.rotation;
            info.flipped = photo.flipped;
        }
        return info;
    }

    private void setUpEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions go to slots 0 and 1 of one array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // Asks for RGBA 8888, OpenGL ES 2 and window surfaces, so every surface made later fits
        // this one config.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        config = configs[0];
        // An unshared context with client version 2, matching the ES 2 renderable type above.
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
        rendererCreated = false;
        filterRendererCreated = false;
    }

    private EGLSurface createWindowSurface(SurfaceView view) {
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, view.getHolder().getSurface(),
                new int[] {EGL14.EGL_NONE}, 0);
        // A failure is logged and reported as NO_SURFACE instead of thrown, so the loop keeps
        // running and can retry.
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            Log.w(TAG, "eglCreateWindowSurface failed: " + EGL14.eglGetError());
            return EGL14.EGL_NO_SURFACE;
        }
        return surface;
    }

    private void releaseWindowSurfaces() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Releasing the current surfaces first lets EGL free the destroyed ones at once, instead
        // of when they stop being current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (primarySurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, primarySurface);
            primarySurface = EGL14.EGL_NO_SURFACE;
        }
        if (secondarySurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, secondarySurface);
            secondarySurface = EGL14.EGL_NO_SURFACE;
            // Marks the secondary surface for re-creation once drawing resumes, since the view is
            // still bound.
            secondaryPending = secondarySurfaceView != null;
        }
    }

    private void tearDownEgl() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // The GL resources are released while a surface of their context is still current.
        EGLSurface current = primarySurface != EGL14.EGL_NO_SURFACE ? primarySurface : secondarySurface;
        // With neither surface alive, no surface can be made current, so the renderers' objects
        // are left to go with the context.
        if (current != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(display, current, current, context);
            if (filterRendererCreated) {
                filterRenderer.releaseTextures();
            }
            if (rendererCreated) {
                renderer.release();
            }
        }
        releaseWindowSurfaces();
        EGL14.eglDestroyContext(display, context);
        // Terminates the display connection; the next run starts again from setUpEgl.
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        rendererCreated = false;
        filterRendererCreated = false;
    }
}
