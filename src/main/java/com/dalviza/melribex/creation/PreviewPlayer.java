/*
 * Connects a GLSurfaceView to a video player renderer and turns touch gestures on the view into
 * playback toggles, horizontal seeking and crop panning. The GL renderer reports six
 * SurfaceTextures. Each is wrapped in a Surface and passed to the player renderer only once the
 * renderer and all six surfaces exist, so the two can become ready in either order. startup2
 * replaces any existing renderer and progress helper with new ones, the load and prepare paths
 * call it and then start playback, and shutdown2 releases everything. Renderer creation and
 * release, surface creation and the hand-off all run while holding this object's monitor, through
 * runLocked.
 */
package com.dalviza.melribex.creation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.creation.renderer.PreviewGLRenderer;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.player.VideoPlayerProgressHelper;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxrelay.BehaviorRelay;

import rx.Observable;
import rx.functions.Action0;

public class PreviewPlayer {

    /**
     * Scales pan deltas. For example, a 100 px drag in a 1000 px wide view gives 100 / 1000 = 0.1,
     * and 0.1 * 0.5 moves the crop rect by 0.05.
     */
    private static float scrollFactor = 0.5f;
    private Context context;
    private ExoPlayerRenderer playerRenderer;
    private PreviewGLRenderer glRenderer;
    /**
     * Receives this player after every play2 and pause2 call. observeState exposes it to
     * subscribers.
     */
    private BehaviorRelay<PreviewPlayer> stateRelay = BehaviorRelay.a();
    private VideoPlayerProgressHelper progressHelper;
    private VideoPlayerProgressHelper.OnProgressListener progressListener;
    /**
     * (0, 0) means there is no previous point. It is reset on ACTION_UP, so the first move of the
     * next drag only records a point and does not jump the crop.
     */
    private PointF lastTouchPoint = new PointF();

    /**
     * Recorded when a scroll gesture starts and read on ACTION_UP to decide whether playback
     * resumes.
     */
    private boolean wasPlayingBeforeScroll = false;
    private boolean scrolling = false;
    private boolean scrollEnabled = true;
    private boolean panEnabled = false;
    private boolean tapEnabled = true;

    /**
     * These fields stay null until the texture callback runs and become null again after
     * releaseResources. updateSurfaces2 passes them on only when all six are non-null.
     */
    private Surface surface0;
    private Surface surface1;
    private Surface surface2;
    private Surface surface3;
    private Surface surface4;
    private Surface surface5;

    public PreviewPlayer(final GLSurfaceView glView) {
        context = glView.getContext();
        glRenderer = new PreviewGLRenderer();

        // Textures are routed through onTexturesCreated so that surface creation holds the same
        // lock as renderer startup and shutdown.
        glRenderer.a(new PreviewGLRenderer.Listener() {
            @Override
            public void a(SurfaceTexture st0, SurfaceTexture st1, SurfaceTexture st2, SurfaceTexture st3, SurfaceTexture st4, SurfaceTexture st5) {
                onTexturesCreated(st0, st1, st2, st3, st4, st5);
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (playerRenderer != null && tapEnabled) {
                            togglePlayback2();
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (playerRenderer != null && scrollEnabled) {
                            // Only the first scroll callback of a gesture records the playing
                            // state. Later callbacks run after pause2 and would always read "not
                            // playing".
                            if (!scrolling) {
                                wasPlayingBeforeScroll = isPlaying2();
                            }
                            scrolling = true;
                            pause2();
                            // distanceX is the previous x minus the current x, so dragging right
                            // gives a negative value. For example, 50 px in a 1000 px view gives
                            // 0.05, which is passed on as a non-immediate seek.
                            float dx = distanceX / (long) glView.getWidth();
                            return seekIncrement(dx, false);
                        } else {
                            return false;
                        }
                    }
                }
        );

        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(gestureDetector, glView, v, event);
            }
        });

        // A player renderer exists before the GL renderer is installed, so when the texture
        // callback reaches updateSurfaces2 its renderer check can already pass.
        startup2();
        glView.setRenderer(glRenderer);
    }

    final void onTexturesCreated(final SurfaceTexture st0, final SurfaceTexture st1, final SurfaceTexture st2, final SurfaceTexture st3, final SurfaceTexture st4, final SurfaceTexture st5) {
        runLocked(new Action0() {
            @Override
            public void call() {
                attachTextures(st0, st1, st2, st3, st4, st5);
            }
        });
    }

    /**
     * Runs under the lock, and the nested runLocked in updateSurfaces2 re-enters the same monitor
     * without blocking. Only surfaces 3 to 5 are cleared to transparent here; surfaces 0 to 2 are
     * left untouched.
     */
    final void attachTextures(SurfaceTexture st0, SurfaceTexture st1, SurfaceTexture st2, SurfaceTexture st3, SurfaceTexture st4, SurfaceTexture st5) {
        Log.b("FG/PreviewPlayer", "onTexturesCreated");

        surface0 = new Surface(st0);
        surface1 = new Surface(st1);
        surface2 = new Surface(st2);
        surface3 = new Surface(st3);
        surface4 = new Surface(st4);
        surface5 = new Surface(st5);

        // Passing null locks the whole surface, so the CLEAR fill covers every pixel.
        Canvas canvas3 = surface3.lockCanvas(null);
        canvas3.drawColor(0, PorterDuff.Mode.CLEAR);
        surface3.unlockCanvasAndPost(canvas3);

        Canvas canvas4 = surface4.lockCanvas(null);
        canvas4.drawColor(0, PorterDuff.Mode.CLEAR);
        surface4.unlockCanvasAndPost(canvas4);

        Canvas canvas5 = surface5.lockCanvas(null);
        canvas5.drawColor(0, PorterDuff.Mode.CLEAR);
        surface5.unlockCanvasAndPost(canvas5);

        updateSurfaces2();
    }

    /**
     * Returning false when there is no renderer makes the view ignore the gesture, so taps,
     * scrolls and pans all do nothing until startup2 has run.
     */
    final boolean handleTouch(GestureDetector gestureDetector, GLSurfaceView glView, View v, MotionEvent event) {
        // without a renderer, touch events are not handled
        if (playerRenderer == null) {
            return false;
        }

        // When the detector does not consume the final up event, the pan anchor is cleared. If a
        // scroll was in progress, playback goes back to the state recorded when the scroll began.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastTouchPoint.set(0, 0);
            }
            if (scrolling) {
                scrolling = false;
                if (playerRenderer != null) {
                    if (wasPlayingBeforeScroll) {
                        play2();
                    } else {
                        pause2();
                    }
                }
            }
            return false;
        }

        // ACTION_MASK strips the pointer-index bits, so move events from multi-touch gestures also
        // pan.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (panEnabled) {
                panCrop(event, glView.getWidth(), glView.getHeight());
            }
        }
        // Returning true keeps delivery of the remaining events of this gesture to this listener.
        return true;
    }

    /**
     * The clamps below keep the crop rect inside 0 to 1 on both axes. Moving the finger left gives
     * a positive dx and shifts the rect right. For example, with left = 0.2, right = 0.9 and dx =
     * 0.15, dx becomes min(0.15, 0.1) = 0.1, so left = 0.3 and right = 1.0, and the width is kept.
     */
    private void panCrop(MotionEvent event, int viewWidth, int viewHeight) {
        RectF cropRect = getCropRect();
        // handleTouch has already checked that playerRenderer is non-null, which getCropRect
        // depends on.
        if (!lastTouchPoint.equals(0, 0) && cropRect != null) {
            float dx = (lastTouchPoint.x - event.getX()) / viewWidth;
            dx *= scrollFactor;
            float dy = (lastTouchPoint.y - event.getY()) / viewHeight;
            dy *= scrollFactor;

            // An axis moves only when the rect has room in the drag direction. A rect already at
            // an edge ignores drags toward that edge.
            if ((dx < 0 && cropRect.left > 0) || (dx > 0 && cropRect.right < 1)) {
                dx = Math.max(-cropRect.left, Math.min(dx, 1 - cropRect.right));
                cropRect.left += dx;
                cropRect.right += dx;
            }

            if ((dy < 0 && cropRect.top > 0) || (dy > 0 && cropRect.bottom < 1)) {
                dy = Math.max(-cropRect.top, Math.min(dy, 1 - cropRect.bottom));
                cropRect.top += dy;
                cropRect.bottom += dy;
            }

            setCropRect(cropRect);
        }

        lastTouchPoint.set(event.getX(), event.getY());
    }

    /**
     * initRenderer, releaseResources, attachTextures and pushSurfaces all synchronize on this same
     * monitor.
     */
    private void runLocked(Action0 r) {
        synchronized (this) {
            r.call();
        }
    }

    //region Reactive

    public Observable<PreviewPlayer> observeState() {
        return stateRelay.e();
    }

    //endregion

    //region Collaborators

    public void setProgressListener(VideoPlayerProgressHelper.OnProgressListener listener) {
        // The listener is stored so that initRenderer can attach it to each new progress helper.
        // It is also attached at once if a helper already exists.
        this.progressListener = listener;

        if (progressHelper != null) {
            progressHelper.a(listener);
        }
    }

    /**
     * Reaches only the GL renderer. prepareWithPlayState passes the melribex's own dimension to
     * the player renderer separately.
     */
    public void setDimension(Dimension dimension) {
        glRenderer.a(dimension);
    }

    //endregion

    //region Configuration

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    //endregion

    //region Queries

    public boolean isScrolling2() {
        Log.a("FG/PreviewPlayer", "isScrolling()");
        return scrolling;
    }

    public boolean isPlaying2() {
        Log.a("FG/PreviewPlayer", "isPlaying()");
        // Returns false when there is no renderer instead of throwing.
        return playerRenderer != null && playerRenderer.m();
    }

    public long getCurrentPosition2() {
        Log.a("FG/PreviewPlayer", "getCurrentPosition()");
        // Returns 0 when there is no renderer.
        return playerRenderer != null ? playerRenderer.j() : 0;
    }

    //endregion

    //region Commands

    public void seekTo2(long ms) {
        Log.b("FG/PreviewPlayer", "seekTo(" + ms + ")");
        if (playerRenderer != null) {
            playerRenderer.a(ms);
        }
    }

    /**
     * Returns false when there is no renderer. The scroll handler returns this result as the
     * gesture's handled flag.
     */
    public boolean seekIncrement(float f, boolean immediate) {
        Log.b("FG/PreviewPlayer", "seekInc(" + f + "," + immediate + ")");
        return playerRenderer != null && playerRenderer.a(f, immediate);
    }

    public void togglePlayback2() {
        Log.b("FG/PreviewPlayer", "togglePlayback()");
        if (isPlaying2()) {
            pause2();
        } else {
            play2();
        }
    }

    /**
     * Passes 0.0f to mute and 1.0f to unmute. Without a renderer the call is a no-op.
     */
    public void muteAudio2(boolean yesPlease) {
        if (playerRenderer != null) {
            Log.b("FG/PreviewPlayer", "muteAudio()");
            if (yesPlease) {
                playerRenderer.a(0.0f);
            } else {
                playerRenderer.a(1.0f);
            }
        }
    }

    /**
     * Throws IllegalStateException when there is no renderer. The surfaces are sent again before
     * starting, in case they became ready after the renderer.
     */
    public void play2() {
        checkRenderer();
        Log.b("FG/PreviewPlayer", "play()");
        updateSurfaces2();
        playerRenderer.a(true);
        stateRelay.call(this);
    }

    public void pause2() {
        checkRenderer();
        Log.b("FG/PreviewPlayer", "pause()");
        playerRenderer.a(false);
        stateRelay.call(this);
    }

    /**
     * Calling startup2 replaces the current renderer, so the previous source is released before
     * the new uri is loaded and played.
     */
    public void load(Uri uri, RectF crop, long duration) {
        startup2();
        playerRenderer.a(uri, crop, duration);
        play2();
    }

    public boolean prepare2(CreationMelribex melribex) {
        Log.b("FG/PreviewPlayer", "prepare()");
        // Evaluates to true when no renderer exists yet or when one is currently playing.
        boolean startNow = (playerRenderer == null) || isPlaying2();
        return prepareWithPlayState(melribex, startNow);
    }

    public boolean prepareWithPlayState(CreationMelribex melribex, boolean startNow) {
        Log.b("FG/PreviewPlayer", "prepare(" + startNow + ")");

        startup2();

        boolean success = true;

        // The count is read before loading so that a change made during loading can be detected
        // afterwards.
        int count = melribex.getMomentCount();

        if (playerRenderer.a(melribex)) {
            // If the moment count changed while the melribex was loading, the user is told that
            // moments were lost.
            if (count != melribex.getMomentCount()) {
                Dialogs.a(context, R.string.fg_string_moments_lost).show();
            }

            playerRenderer.a(melribex.getDimension());

            play2();

        } else {
            // After a failed load everything is released. playerRenderer is null, so play2 and
            // pause2 throw until startup2 runs again.
            shutdown2();
            success = false;
        }

        return success;
    }

    private void startup2() {
        Log.b("FG/PreviewPlayer", "startup()");

        runLocked(new Action0() {
            @Override
            public void call() {
                initRenderer();
            }
        });
    }

    /**
     * The old renderer receives c() and e() before it is replaced. The new one is registered with
     * the GL renderer, gets any existing surfaces and gets a fresh progress helper built from its
     * q() value.
     */
    final void initRenderer() {
        if (playerRenderer != null) {
            playerRenderer.c();
            playerRenderer.e();
        }

        String userAgent = Util.a(context, "ExoPlayerRenderer");
        playerRenderer = new ExoPlayerRenderer(new MelribexRendererBuilder(context, userAgent), false);

        playerRenderer.a(new ExoPlayerRenderer.AbstractListener() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // 5: playback ended, rewind to the start
                if (playbackState == 5) {
                    // seekTo2 reads the playerRenderer field, so it acts on whichever renderer is
                    // current when the callback fires.
                    seekTo2(0L);
                }
            }
        });
        glRenderer.a(playerRenderer);
        updateSurfaces2();

        if (progressHelper != null) {
            progressHelper.b();
        }
        // The stored listener is re-attached so progress updates continue across renderer
        // replacement.
        progressHelper = new VideoPlayerProgressHelper(playerRenderer.q());
        if (progressListener != null) {
            progressHelper.a(progressListener);
        }
        progressHelper.a();
    }

    public void shutdown2() {
        Log.b("FG/PreviewPlayer", "shutdown()");

        runLocked(new Action0() {
            @Override
            public void call() {
                releaseResources();
            }
        });
    }

    /**
     * Surfaces are released along with the renderer. After a later startup2, nothing reaches the
     * new renderer until the texture callback runs again.
     */
    final void releaseResources() {
        if (playerRenderer != null) {
            playerRenderer.c();
            playerRenderer.e();
            playerRenderer = null;
        }
        if (progressHelper != null) {
            progressHelper.b();
            progressHelper = null;
        }

        if (surface0 != null) {
            surface0.release();
            surface0 = null;
        }

        if (surface1 != null) {
            surface1.release();
            surface1 = null;
        }

        if (surface2 != null) {
            surface2.release();
            surface2 = null;
        }

        if (surface3 != null) {
            surface3.release();
            surface3 = null;
        }

        if (surface4 != null) {
            surface4.release();
            surface4 = null;
        }

        if (surface5 != null) {
            surface5.release();
            surface5 = null;
        }

        glRenderer.b();
    }

    private void updateSurfaces2() {
        Log.b("FG/PreviewPlayer", "updateSurfaces()");
        // If the renderer or any surface is missing, the call does nothing. It is called from
        // attachTextures, initRenderer and play2, so whichever of them completes the set performs
        // the hand-off.
        if (playerRenderer != null
                && surface0 != null
                && surface1 != null
                && surface2 != null
                && surface3 != null
                && surface4 != null
                && surface5 != null) {
            runLocked(new Action0() {
                @Override
                public void call() {
                    pushSurfaces();
                }
            });
        }
    }

    final void pushSurfaces() {
        playerRenderer.a(surface0, surface1, surface2, surface3, surface4, surface5);
    }

    //endregion

    private void checkRenderer() {
        // Guards play2 and pause2, which otherwise dereference playerRenderer directly.
        if (playerRenderer == null) {
            throw new IllegalStateException("renderer cannot be null");
        }
    }

    public void setMatrix(float[] pMatrix) {
        glRenderer.a(pMatrix);
    }

    /**
     * Returns the f field when the current clip is a video or a photo clip, and null for any other
     * clip type. playerRenderer must be non-null.
     */
    public RectF getCropRect() {
        return ClipInfoVideo.class.isInstance(playerRenderer.p()) ? ((ClipInfoVideo) playerRenderer.p()).f : ClipInfoPhoto.class.isInstance(playerRenderer.p()) ? ((ClipInfoPhoto) playerRenderer.p()).f : null;
    }

    /**
     * Clip types other than video and photo are left unchanged.
     */
    private void setCropRect(RectF cropRect) {
        if (ClipInfoVideo.class.isInstance(playerRenderer.p())) {
            ((ClipInfoVideo) playerRenderer.p()).f = cropRect;

        } else if (ClipInfoPhoto.class.isInstance(playerRenderer.p())) {
            ((ClipInfoPhoto) playerRenderer.p()).f = cropRect;
        }
    }
}
