/*
 * Plays one media stream through an ExoPlayerRenderer whose six output Surfaces wrap
 * SurfaceTextures made by a TranscodeGLRenderer drawn in a GLSurfaceView, and turns touches on
 * that view into seeking, play/pause toggling and crop panning. The constructor builds the
 * renderer, a touch pipeline and the player, then installs the renderer, whose texture callback
 * later creates the Surfaces. applySurfaces is the meeting point: it hands the Surfaces over only
 * once both they and a player exist, so it is called from the texture callback, initPlayer and
 * play. Player and Surface fields are guarded by this object's monitor; cleanup tears both down
 * and initPlayer rebuilds the player.
 */
package com.dalviza.melribex.creation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.creation.renderer.TranscodeGLRenderer;
import com.dalviza.melribex.player.VideoPlayerProgressHelper;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxrelay.BehaviorRelay;

import rx.functions.Action0;

/**
 * Composes an ExoPlayerRenderer, GLSurfaceView, and TranscodeGLRenderer.
 * Wires up the required Surface handoffs, and provides simpler interface to control a single media stream.
 */
public class TranscodePlayer {

    /**
     * Static, so shared by every instance: the share of a drag that moves the crop rect, e.g.
     * dragging across the full view width moves the crop by 0.5 of the frame.
     */
    static float dragScale = 0.5f;

    /**
     * play and pause push this instance into the relay after changing the play state.
     */
    private BehaviorRelay<TranscodePlayer> stateRelay = BehaviorRelay.create();
    Context context;
    public TranscodeGLRenderer renderer;
    public ExoPlayerRenderer player;
    /**
     * Wrap, in order, the video, filter, image, blur, overlay and output textures from
     * onTexturesCreated; all stay null until then and are nulled again by cleanup.
     */
    Surface surface1, surface2, surface3, surface4, surface5;
    Surface surface6;
    /**
     * helper used to listen to the progress of the player.
     */
    VideoPlayerProgressHelper progressHelper;

    public TranscodePlayer(final GLSurfaceView glView) {
        context = glView.getContext();
        renderer = new TranscodeGLRenderer();
        // wait for the textures to be created before setting the surfaces
        renderer.listener = new TranscodeGLRenderer.Listener() {
            @Override
            public final void onTexturesCreated(
                    final SurfaceTexture videoTexture, final SurfaceTexture filterTexture, final SurfaceTexture imageTexture, final SurfaceTexture blurTexture,
                    final SurfaceTexture overlayTexture, final SurfaceTexture outputTexture) {
                // Creating and clearing the Surfaces holds the same monitor as applySurfaces and
                // cleanup, so no other guarded method can run while only some of the six fields
                // are set.
                runSynchronized(new Action0() {
                    @Override
                    public final void call() {
                        surface1 = new Surface(videoTexture);
                        surface2 = new Surface(filterTexture);
                        surface3 = new Surface(imageTexture);
                        surface4 = new Surface(blurTexture);
                        surface5 = new Surface(overlayTexture);
                        surface6 = new Surface(outputTexture);

                        // clear the last three surfaces

                        Canvas canvas = surface4.lockCanvas(null);
                        // With the whole surface locked by lockCanvas(null), drawing in CLEAR mode
                        // writes fully transparent pixels over all of it, so blur, overlay and
                        // output start empty; the first three surfaces are not touched.
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        surface4.unlockCanvasAndPost(canvas);

                        canvas = surface5.lockCanvas(null);
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        surface5.unlockCanvasAndPost(canvas);

                        canvas = surface6.lockCanvas(null);
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        surface6.unlockCanvasAndPost(canvas);

                        // Hands the new Surfaces over if a player already exists; otherwise
                        // initPlayer does it when it builds one.
                        applySurfaces();
                    }
                });

            }
        };
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture, which
                // scroll and tap detection need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (player == null || !scrollEnabled) {
                    return false;
                }
                // Play state is captured only on the first scroll event of a gesture, since every
                // scroll event pauses; the up branch of the touch listener restores it.
                if (!scrolling) {
                    wasPlayingOnDown = isPlaying();
                }
                scrolling = true;
                pause();
                // distanceX is the previous minus the current x, so dragging left gives a positive
                // value; e.g. 54 px of movement on a 1080 px wide view passes 0.05 to
                // seekByFraction.
                float fractionToScrollBy = distanceX / glView.getWidth();
                return player != null && player.seekByFraction(fractionToScrollBy);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (player == null || !tapEnabled) {
                    return false;
                }

                // Tapping toggles the play state; both branches push the new state into
                // stateRelay.
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }

                return true;
            }

        });
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (player == null) {
                    return false;
                }
                // Every event except an ACTION_UP the detector did not consume is claimed here;
                // only such an up reaches the else branch, which ends pans and scrubs.
                if (detector.onTouchEvent(event) || event.getAction() != MotionEvent.ACTION_UP) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && panEnabled) {
                        int w = glView.getWidth();
                        int h = glView.getHeight();


                        // current clip (or photo)

                        // from cropRect.top to cropRect.bottom
                        // how much should we scroll given our current mouse point and the last touch point
                        RectF rect = getCropRect();
                        // (0,0) marks that no previous point exists, so the first move of a pan
                        // only records a point; a real touch exactly at the origin is treated the
                        // same way.
                        if (!lastTouchPoint.equals(0, 0) && rect != null) {
                            // convert the difference in screen coords to crop coords
                            float cropScrollAmountX = ((lastTouchPoint.x - event.getX()) / w) * dragScale;
                            float cropScrollAmountY = ((lastTouchPoint.y - event.getY()) / h) * dragScale;

                            // An axis moves only if there is room on the side it moves toward:
                            // left edge above 0 for negative amounts, right edge below 1 for
                            // positive ones.
                            if ((cropScrollAmountX < 0 && rect.left > 0) || (cropScrollAmountX > 0 && rect.right < 1)) {
                                rect.left += cropScrollAmountX;
                                rect.left = rect.left < 0 ? 0 : rect.left;
                                rect.right += cropScrollAmountX;
                                rect.right = rect.right > 1 ? 1 : rect.right;
                            }

                            if ((cropScrollAmountY < 0 && rect.top > 0) || (cropScrollAmountY > 0 && rect.bottom < 1)) {
                                rect.top += cropScrollAmountY;
                                rect.top = rect.top < 0 ? 0 : rect.top;
                                rect.bottom += cropScrollAmountY;
                                rect.bottom = rect.bottom > 1 ? 1 : rect.bottom;
                            }

                            // rect is the clip's own cropRect object from getCropRect, so the
                            // edits above already changed it; the assignment stores that same
                            // object back for videos and photos.
                            if (ClipInfoVideo.class.isInstance(player.currentClip)) {
                                ((ClipInfoVideo)player.currentClip).cropRect = rect;
                            } else if (ClipInfoPhoto.class.isInstance(player.currentClip)) {
                                ((ClipInfoPhoto)player.currentClip).cropRect = rect;
                            }

                        }
                        lastTouchPoint.set(event.getX(), event.getY());
                    }
                    return true;
                } else {
                    // Clearing the point keeps the next gesture from measuring its first move
                    // against this gesture's last touch.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // reset the last touch point
                        lastTouchPoint.set(0, 0);
                    }

                    // Ending a scrub restores the state captured on its first scroll, resuming
                    // only if the media was playing before the drag.
                    if (scrolling) {
                        scrolling = false;
                        if (player != null) {
                            if (wasPlayingOnDown) {
                                play();
                            } else {
                                pause();
                            }
                        }
                    }
                    return false;
                }
            }
        });
        // initPlayer runs before setRenderer, which starts the GL render thread, so
        // renderer.player is already set when that thread begins.
        initPlayer();
        glView.setRenderer(renderer);
    }

    /**
     * Runs the action while holding this object's monitor, the same lock the synchronized methods
     * take, so it can be nested inside applySurfaces without blocking.
     */
    public final void runSynchronized(final Action0 action) {
        synchronized (this) {
            action.call();
        }
    }

    /**
     * Touch state shared by the gesture detector and the touch listener: the last pan point,
     * whether the media was playing when a scrub began, and whether one is under way.
     */
    PointF lastTouchPoint = new PointF();
    boolean wasPlayingOnDown = false;
    boolean scrolling = false;
    /**
     * Toggle the three gestures; panning the crop rect stays off until it is set.
     */
    public boolean scrollEnabled = true;
    public boolean panEnabled = false;
    public boolean tapEnabled = true;

    public final boolean isPlaying() {
        return player != null && player.isPlayWhenReady();
    }

    /**
     * Throws IllegalStateException after cleanup until initPlayer runs again; surfaces are
     * re-applied first so a player built before the textures existed receives them.
     */
    public final void play() {
        ensurePlayer();
        applySurfaces();
        player.setPlayWhenReady(true);
        stateRelay.call(this);
    }

    /**
     * Same precondition as play, but surfaces are not re-applied.
     */
    public final void pause() {
        ensurePlayer();
        player.setPlayWhenReady(false);
        stateRelay.call(this);
    }

    /**
     * Replaces any current player: the old one is stopped and released first, the new one is given
     * to the renderer and the Surfaces, and a fresh progress helper replaces the previous one.
     */
    public final void initPlayer() {
        runSynchronized(new Action0() {
            @Override
            public final void call() {
                if (player != null) {
                    player.stop();
                    player.release();
                }
                final String userAgent = Util.getUserAgent(context, "ExoPlayerRenderer");
                player = new ExoPlayerRenderer(new MelribexRendererBuilder(context, userAgent));
                player.addListener(new ExoPlayerRenderer.AbstractListener() {
                    @Override
                    public void onPlayerStateChanged(int playbackState) {
                        // playback ended: start over
                        if (playbackState == 5) {
                            // player is read when the callback fires, so once cleanup has nulled
                            // it the callback does nothing.
                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                            }
                        }
                    }
                });
                renderer.player = player;
                applySurfaces();

                // The previous helper is stopped so only one keeps reporting, and only for the new
                // player.
                if (progressHelper != null) {
                    progressHelper.stop();
                }
                progressHelper = new VideoPlayerProgressHelper(player.playerControl);
                progressHelper.progressListener = new VideoPlayerProgressHelper.OnProgressListener() {
                    @Override
                    public final void onProgress(final long tick, final long percentage) {
                        // Looping needs a positive duration, so a zero or negative duration never
                        // triggers the seek.
                        long duration = player.getDuration();

                        // loop back to the start once the end is reached
                        if (duration > 0 && percentage >= duration) {
                            player.seekTo(0);
                            player.setPlayWhenReady(true);
                        }
                    }
                };
                progressHelper.start();
            }
        });
    }

    /**
     * Returns without effect until a player and all six Surfaces exist; the body runs through
     * runSynchronized, which re-enters the monitor this method already holds.
     */
    final synchronized void applySurfaces() {
        if (player == null) return;
        if (surface1 == null || surface2 == null || surface3 == null || surface4 == null || surface5 == null || surface6 == null) {
            return;
        }
        runSynchronized(new Action0() {
            @Override
            public final void call() {
                player.setSurfaces(surface1, surface2, surface3, surface4, surface5, surface6);
            }
        });
    }

    /**
     * Releases the player, stops its progress helper and releases the surfaces, clearing each so
     * a second call skips it; initPlayer builds a new player afterwards. The GL textures go with
     * the GL view's context when it pauses.
     */
    public final synchronized void cleanup() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (progressHelper != null) {
            progressHelper.stop();
            progressHelper = null;
        }
        // The array holds the current field values, so the loop releases each non-null Surface and
        // the next line nulls the fields.
        for (Surface surface : new Surface[] {surface1, surface2, surface3, surface4, surface5, surface6}) {
            if (surface != null) {
                surface.release();
            }
        }
        surface1 = surface2 = surface3 = surface4 = surface5 = surface6 = null;
    }

    /**
     * Guards play and pause; the touch handlers check for a null player themselves before calling
     * them.
     */
    private void ensurePlayer() {
        if (player == null) {
            throw new IllegalStateException("player cannot be null");
        }
    }

    /**
     * Returns the current clip's cropRect object itself, or null when the clip is neither a video
     * nor a photo; player must be non-null.
     */
    public final RectF getCropRect() {
        return ClipInfoVideo.class.isInstance(player.currentClip) ? ((ClipInfoVideo) player.currentClip).cropRect :
                ClipInfoPhoto.class.isInstance(player.currentClip) ? ((ClipInfoPhoto)player.currentClip).cropRect : null;
    }
}
