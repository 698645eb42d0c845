/*
 * Drives a filtered video preview by connecting an ExoPlayerRenderer to a GL renderer through six
 * texture-backed surfaces, rendering on an EGL thread tied to two SurfaceViews, and turning
 * touches on the primary view into seeking, play/pause toggling and crop-rect dragging. The
 * constructor calls initialize(), which replaces the player and progress helper and, when no EGL
 * thread exists, creates the thread and registers the holder callbacks. start() marks the preview
 * started and resumes the thread, and release() tears it all down. The surfaces arrive
 * asynchronously from the renderer listener, and bindSurfaces hands them to the player only when
 * all six and a player exist. Player and surface fields are swapped inside runSynchronized, which
 * locks this instance.
 */
package com.dalviza.melribex.creation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.creation.renderer.PreviewFilterEGLThread;
import com.dalviza.melribex.creation.renderer.PreviewGLRenderer;
import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.creation.view.DrawingSurfaceView;
import com.dalviza.melribex.player.VideoPlayerProgressHelper;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import rx.functions.Action0;

public class PreviewFilterPlayer {
	SurfaceView primarySurfaceView;
	SurfaceView secondarySurfaceView;
	DrawingSurfaceView drawingSurface;

	Context context;
	PreviewGLRenderer glRenderer;
	ExoPlayerRenderer player;
	VideoPlayerProgressHelper progressHelper;
	VideoPlayerProgressHelper.OnProgressListener progressListener;
	/**
	 * Receives this instance after every play() or pause(), and a BehaviorRelay replays the latest
	 * one to new subscribers.
	 */
	BehaviorRelay<PreviewFilterPlayer> playerRelay = BehaviorRelay.create();
	Dimension videoDimension;
	/**
	 * Last finger position while dragging the crop. The value (0,0) means there is no previous
	 * point, so the first move only records a baseline.
	 */
	PointF touchPoint = new PointF();
	/**
	 * Whether playback was on when the current scroll gesture began. It is restored when the
	 * finger lifts.
	 */
	boolean resumeAfterScroll = false;
	boolean scrolling = false;
	private boolean scrollEnabled = true;
	boolean dragCropEnabled = false;
	private boolean tapToToggleEnabled = true;
	/**
	 * Scales finger travel, measured as a fraction of the view size, into crop-rect travel. At
	 * 0.5, a drag across the full width moves the crop by half the frame.
	 */
	static float scrollFactor = 0.5f;

	PreviewFilterEGLThread eglThread = null;
	/**
	 * Wrappers around the renderer's six SurfaceTextures. They are null until the renderer
	 * listener fires and again after release().
	 */
	Surface textureSurface1;
	Surface textureSurface2;
	Surface textureSurface3;
	Surface textureSurface4;
	Surface textureSurface5;
	Surface textureSurface6;

	onFirstFrameAvailableListener frameListener = null;
	private int frameCount = 0;
	private RenderManager renderManager;

	/**
	 * Set by start() and cleared by release(). It lets initialize() resume a thread it has just
	 * created when start() already happened.
	 */
	boolean started = false;

	private SurfaceHolder.Callback primaryHolderCallback;
	private SurfaceHolder.Callback secondaryHolderCallback;

	/**
	 * Java monitors are reentrant, so nested calls work without deadlock, such as bindSurfaces
	 * running inside the surface listener.
	 */
	private void runSynchronized(Action0 r) {
		synchronized (PreviewFilterPlayer.this) {
			r.call();
		}
	}

	public PreviewFilterPlayer(final RenderManager renderManager, RenderEngine renderEngine, SurfaceView primarySurfaceView, final SurfaceView secondarySurfaceView) {
		this.primarySurfaceView = primarySurfaceView;
		this.secondarySurfaceView = secondarySurfaceView;
		this.context = primarySurfaceView.getContext();
		this.glRenderer = new PreviewGLRenderer((ActivityLifecycleProvider) primarySurfaceView.getContext(), renderManager);
		this.glRenderer.renderEngine = renderEngine;
		// Runs once the renderer has its six SurfaceTextures. Each is wrapped in a Surface while
		// the lock is held.
		this.glRenderer.listener = (surface1, surface2, surface3, surface4, surface5, surface6) ->
				runSynchronized(() -> {
					textureSurface1 = new Surface(surface1);
					textureSurface2 = new Surface(surface2);
					textureSurface3 = new Surface(surface3);
					textureSurface4 = new Surface(surface4);
					textureSurface5 = new Surface(surface5);
					textureSurface6 = new Surface(surface6);

					// clear the last three texture surfaces
					Canvas canvas = textureSurface4.lockCanvas(null);
					// Drawing transparent in CLEAR mode sets every pixel to zero alpha, so these
					// layers start empty before any content is posted.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					textureSurface4.unlockCanvasAndPost(canvas);

					Canvas canvas5 = textureSurface5.lockCanvas(null);
					canvas5.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					textureSurface5.unlockCanvasAndPost(canvas5);

					Canvas canvas6 = textureSurface6.lockCanvas(null);
					canvas6.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					textureSurface6.unlockCanvasAndPost(canvas6);

					// Does nothing when no player exists yet, and initialize() calls it too, so
					// whichever of the two finishes last does the binding.
					bindSurfaces();
				});
		// frameListener is read when the first frame arrives, so it can be assigned after
		// construction.
		this.glRenderer.firstFrameListener = () -> {
			if (frameListener != null) {
				frameListener.onFirstFrameAvailable();
			}
		};

		this.renderManager = renderManager;


		GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true reports the down event as consumed, which keeps the rest of the
				// gesture coming to the detector.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				boolean handled = false;
				if (player != null && scrollEnabled) {
					// The play state is captured only on the first scroll event, because the
					// pause() below would make every later check false.
					if (!scrolling) {
						resumeAfterScroll = isPlaying();
					}
					scrolling = true;
					pause();
					// The result is a fraction of the view width, not seconds. For example, a
					// scroll step of 54 px on a view 1080 px wide gives 0.05, which is positive
					// when the finger moves left.
					float seconds = distanceX / (long) PreviewFilterPlayer.this.primarySurfaceView.getWidth();

					// handled is true only when a player still exists and seekByFraction accepts
					// the step.
					handled = player != null && player.seekByFraction(seconds);

				}
				return handled;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				boolean handled = false;
				if (player != null && tapToToggleEnabled) {
					// A confirmed single tap flips between play and pause.
					if (PreviewFilterPlayer.this.isPlaying()) {
						PreviewFilterPlayer.this.pause();
					} else {
						PreviewFilterPlayer.this.play();
					}
					handled = true;
				}
				return handled;
			}
		});

		this.primarySurfaceView.setOnTouchListener((v, event) -> {
			boolean handled = false;
			if (player != null) {
				// Every event except ACTION_UP and ACTION_CANCEL is consumed even if the detector
				// ignores it. Only an ACTION_UP or ACTION_CANCEL the detector does not consume
				// reaches the reset branch below.
				if (detector.onTouchEvent(event) || (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL)) {

					// determine amount to move drag crop section
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && dragCropEnabled) {
						// The view size turns pixel movement into the crop rect's normalised [0,
						// 1] units.
						int width = PreviewFilterPlayer.this.primarySurfaceView.getWidth();
						int height = PreviewFilterPlayer.this.primarySurfaceView.getHeight();
						RectF cropRect = null;
						// Only video and photo clips carry a crop rect. For any other clip
						// cropRect stays null, and the move is skipped but still recorded.
						if (ClipInfoVideo.class.isInstance(player.currentClip)) {
							cropRect = ((ClipInfoVideo) player.currentClip).cropRect;
						} else if (ClipInfoPhoto.class.isInstance(player.currentClip)) {
							cropRect = ((ClipInfoPhoto) player.currentClip).cropRect;
						}

						if (!touchPoint.equals(0, 0) && cropRect != null) {
							// For example, touchPoint.x 500, event x 400 and width 1000 give (100
							// / 1000) * 0.5 = 0.05, so moving the finger left shifts the crop
							// right.
							float moveX = (touchPoint.x - event.getX()) / width * scrollFactor;
							float moveY = (touchPoint.y - event.getY()) / height * scrollFactor;

							// Shift only when there is room in that direction. The step is then cut
							// to that room, so the rect keeps its size inside [0, 1].
							if ((moveX < 0 && cropRect.left > 0) || (moveX > 0 && cropRect.right < 1.0)) {
								// For example, with left 0.1, right 0.9 and moveX -0.2, this gives
								// max(-0.1, min(-0.2, 0.1)) = -0.1, leaving left 0 and right 0.8.
								moveX = Math.max(-cropRect.left, Math.min(moveX, 1 - cropRect.right));
								cropRect.left += moveX;
								cropRect.right += moveX;
							}
							if ((moveY < 0 && cropRect.top > 0) || (moveY > 0 && cropRect.bottom < 1.0)) {
								moveY = Math.max(-cropRect.top, Math.min(moveY, 1 - cropRect.bottom));
								cropRect.top += moveY;
								cropRect.bottom += moveY;
							}

							if (ClipInfoVideo.class.isInstance(player.currentClip)) {
								((ClipInfoVideo) player.currentClip).cropRect = cropRect;
							} else if (ClipInfoPhoto.class.isInstance(player.currentClip)) {
								((ClipInfoPhoto) player.currentClip).cropRect = cropRect;
							}
						}
						// Recorded on every move while drag-crop is enabled, including the first,
						// so the next move has a baseline.
						touchPoint.set(event.getX(), event.getY());
					}
					handled = true;
				} else {

					// Clearing touchPoint makes the next drag's first move set a new baseline
					// instead of jumping from the old finger position.
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						touchPoint.set(0, 0);
					}

					// When a scroll gesture ends, playback goes back to the state saved at its
					// start.
					if (scrolling) {
						scrolling = false;
						if (player != null) {
							if (resumeAfterScroll)
								PreviewFilterPlayer.this.play();
							else
								PreviewFilterPlayer.this.pause();
						}
					}
				}
			}
			return handled;
		});


		// Creates the player, progress helper and EGL thread before the view is used.
		initialize();
	}

	public final boolean isPlaying() {
		// Reflects playWhenReady, so it is true while buffering as well as while frames advance.
		return player != null && player.isPlayWhenReady();
	}

	public final void seekToStart() {
		if (player != null) {
			player.seekTo(0);
		}
	}

	/**
	 * Does nothing when there is no player, for example after release().
	 */
	public final void setMuted(boolean muted) {
		if (player != null) {
			if (muted) {
				player.setVolume(0.0f);
			} else {
				player.setVolume(1.0f);
			}
		}
	}


	/**
	 * Throws IllegalStateException when there is no player. Surfaces are bound first so playback
	 * has its outputs.
	 */
	public final void play() {

		checkPlayer();
		bindSurfaces();

		player.setPlayWhenReady(true);

		playerRelay.call(this);
	}

	/**
	 * Throws IllegalStateException when there is no player. It also publishes on playerRelay so
	 * observers see the change.
	 */
	public final void pause() {
		checkPlayer();
		player.setPlayWhenReady(false);

		playerRelay.call(this);
	}

	/**
	 * Can be called again to replace the player, and the old one is released first. After
	 * release() has cleared eglThread, this creates a new thread and registers fresh callbacks.
	 */
	final void initialize() {
		runSynchronized(() -> {
			if (player != null) {
				player.release();
			}
			String userAgent = Util.getUserAgent(context, "ExoPlayerRenderer");

			player = new ExoPlayerRenderer(new MelribexRendererBuilder(context, userAgent));

			// seek back to the start once playback has ended
			player.addListener(new ExoPlayerRenderer.AbstractListener() {
				@Override
				public void onPlayerStateChanged(final int state) {
					// At the end of playback the position goes back to 0. playWhenReady is left
					// unchanged.
					if (state == ExoPlayer.STATE_ENDED) {
						PreviewFilterPlayer.this.seekToStart();
					}
				}
			});

			glRenderer.player = player;
			glRenderer.player.volumeTapsListener = glRenderer.renderEngine.volumeTapsListener;
			glRenderer.pending.set(false);
			bindSurfaces();
			// The old helper is stopped before it is replaced, so only one helper tracks progress.
			if (progressHelper != null) {
				progressHelper.stop();
			}
			progressHelper = new VideoPlayerProgressHelper(player.playerControl);
			if (progressListener != null) {
				// Carries over a listener that was set earlier, so it keeps receiving progress
				// from the new player.
				progressHelper.progressListener = this.progressListener;
			}
			progressHelper.start();
		});

		// Guarded so the thread and holder callbacks are created only when no thread exists, which
		// avoids registering them twice.
		if (eglThread == null) {
			eglThread = new PreviewFilterEGLThread(glRenderer, primarySurfaceView, renderManager);

			primaryHolderCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (eglThread != null)
						eglThread.onSurfaceLost();
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					PreviewFilterPlayer.this.primarySurfaceView.setZOrderMediaOverlay(false);
					if (eglThread != null)
						eglThread.onSurfaceReady();
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					// Forwards the new surface size to the thread's renderer.
					if (eglThread != null)
						eglThread.renderer.setSurfaceSize(width, height);
				}
			};
			primarySurfaceView.getHolder().addCallback(primaryHolderCallback);

			secondaryHolderCallback = new SurfaceHolder.Callback() {

				// Intentionally empty. The secondary view needs nothing done when its surface goes
				// away.
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (eglThread != null)
						eglThread.bindSurface(secondarySurfaceView);
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (eglThread != null)
						eglThread.filterRenderer.onSurfaceChanged(width, height);
				}
			};
			secondarySurfaceView.getHolder().addCallback(secondaryHolderCallback);
		}
		// If start() already ran, surfaces may already be valid and their created callbacks will
		// not fire again, so the thread is resumed and bound here.
		if (started) {
			eglThread.resume();
			if (primarySurfaceView != null && primarySurfaceView.getHolder().getSurface().isValid())
				eglThread.onSurfaceReady();
			if (secondarySurfaceView != null && secondarySurfaceView.getHolder().getSurface().isValid())
				eglThread.bindSurface(secondarySurfaceView);
		}
	}

	/**
	 * Everything happens only when an EGL thread exists, so a second call does nothing. The thread
	 * is paused before the player and surfaces are released.
	 */
	public final void release() {
		runSynchronized(() -> {
			if (eglThread != null) {
				eglThread.pause();
				// Holder callbacks that fire after this point see null and skip their work.
				eglThread = null;
				primarySurfaceView.getHolder().removeCallback(primaryHolderCallback);
				secondarySurfaceView.getHolder().removeCallback(secondaryHolderCallback);
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
				if (progressHelper != null) {
					progressHelper.stop();
					progressHelper = null;
				}
				if (textureSurface1 != null) {
					textureSurface1.release();
					textureSurface1 = null;
				}
				if (textureSurface2 != null) {
					textureSurface2.release();
					textureSurface2 = null;
				}
				if (textureSurface3 != null) {
					textureSurface3.release();
					textureSurface3 = null;
				}
				if (textureSurface4 != null) {
					textureSurface4.release();
					textureSurface4 = null;
				}
				if (textureSurface5 != null) {
					textureSurface5.release();
					textureSurface5 = null;
				}
				if (textureSurface6 != null) {
					textureSurface6.release();
					textureSurface6 = null;
				}
				// Cleared so that a later initialize() does not resume the new thread until
				// start() is called again.
				started = false;
			}
		});
	}

	/**
	 * Binds only when the player and all six surfaces are present. Otherwise it waits for the
	 * other of the player or surfaces to arrive.
	 */
	final void bindSurfaces() {
		if (this.player != null) {
			if (textureSurface1 != null && textureSurface2 != null && textureSurface3 != null &&
					textureSurface4 != null && textureSurface5 != null && textureSurface6 != null) {
				runSynchronized(() -> this.player.setSurfaces(textureSurface1, textureSurface2, textureSurface3, textureSurface4, textureSurface5, textureSurface6));
			}
		}
	}

	private void checkPlayer() {
		if (player == null)
			throw new IllegalStateException("player cannot be null");
	}

	/**
	 * Notified through glRenderer's first-frame callback when the renderer produces its first
	 * frame.
	 */
	public interface onFirstFrameAvailableListener {
		void onFirstFrameAvailable();
	}

	/**
	 * Sets started even when no thread exists, so a later initialize() resumes at once. The
	 * isValid checks cover surfaces that were created before this call.
	 */
	public final void start() {
		this.started  = true;
		if (eglThread != null) {
			eglThread.resume();
			if (primarySurfaceView != null && primarySurfaceView.getHolder().getSurface().isValid())
				eglThread.onSurfaceReady();
			if (secondarySurfaceView != null && secondarySurfaceView.getHolder().getSurface().isValid())
				eglThread.bindSurface(secondarySurfaceView);
		}
	}
}
