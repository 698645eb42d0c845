/*
 * Drives a live preview of a LocalMelribex in a SurfaceView through a FlipRenderer whose output is
 * a SurfaceViewPreview. The caller sets melribex and renderCallbacks, then calls prepare() off the
 * main thread. prepare() resets the renderer and builds the slideshow through the inherited
 * render(). It then installs a callback that forwards renderer events and supplies text overlays,
 * and starts the renderer paused. Audio track edits go through the renderer's safeMutate calls.
 * The preparing flag, set around prepare() by its runner, and the inherited cancelled flag let a
 * release() that comes during a prepare be carried out at the end of prepare().
 */
package com.dalviza.melribex.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.renderer.AudioTrack;
import com.dalviza.melribex.renderer.FlipRenderer;
import com.dalviza.melribex.renderer.Slide;
import com.dalviza.melribex.renderer.SurfaceViewPreview;
import com.dalviza.melribex.renderer.UnsupportedMediaException;
import com.dalviza.melribex.util.TextGraphics;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives an on-screen preview in a SurfaceView. prepare() runs off the main thread, and release()
 * may be called while it is still running.
 */
public class MelribexPreviewer extends AbstractMelribexRenderer {
    /**
     * No-op defaults; unlike the encoder's version, every method here can be overridden.
     */
    public static class SimpleRenderCallbacks extends SimpleCallbacks implements RenderCallbacks {
        @Override public void onStart() {
        }

        @Override public void onRendererProgress(float percent) {
        }

        @Override public void onStop() {
        }

        @Override public void onSeekComplete() {
        }

        @Override public void onPause() {
        }

        @Override public void onResume() {
        }

        @Override public void onComplete() {
        }
    }

    public static interface RenderCallbacks extends AbstractMelribexRenderer.Callbacks {
        void onStart();
        void onRendererProgress(float percent);
        void onStop();
        void onSeekComplete();
        void onPause();
        void onResume();
        void onComplete();
    }

    private Bitmap textBitmap = null;
    private Canvas textCanvas = null;
    public LocalMelribex melribex;
    /**
     * Set to null by release(), or by prepare() after a cancelled prepare; prepare() returns at
     * once when it is null.
     */
    public FlipRenderer renderer;
    private SurfaceViewPreview preview;
    private SurfaceView surfaceView;
    public MelribexPreviewer.RenderCallbacks renderCallbacks;
    /**
     * Not set in this class; the code that runs prepare() sets it around the call so release() can
     * tell a prepare is in flight.
     */
    AtomicBoolean preparing = new AtomicBoolean(false);

    /**
     * The preview is attached to the view's surface callbacks at once, so surface events reach it
     * before prepare() runs.
     */
    public MelribexPreviewer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.renderer = new FlipRenderer();
        this.preview = new SurfaceViewPreview();
        this.preview.attachView(surfaceView);
    }

    public final void setProgressUpdates(boolean state) {
        this.renderer.setProgressUpdatesEnabled(state);
    }

    public final Slide getSlide(int i) {
        return renderer.getSlide(i);
    }

    /**
     * Only input track 0 is treated as the previewer's audio track; null when the renderer has
     * none.
     */
    public final AudioTrack getAudioTrack() {
        if (renderer.getInputAudioTrackCount() > 0) {
            return renderer.getInputAudioTrack(0);
        } else {
            return null;
        }
    }

    /**
     * The track is looked up before the mutation is queued, and nothing is queued when there is
     * none.
     */
    public final void removeAudioTrack() {
        final AudioTrack track = getAudioTrack();
        if (track != null) {
            renderer.safeMutateQuietly(new Callable() {
                @Override
                public Object call() throws Exception {
                    renderer.removeInputAudioTrack(track);
                    return null;
                }
            });
        }
    }

    /**
     * Replaces any current track: the existing one is removed inside the same mutation before the
     * new file is added. Unsupported media returns null; any other failure is rethrown as a
     * RuntimeException.
     */
    public final AudioTrack addAudioTrack(final File file) {
        AudioTrack track = null;
        try {
            track = renderer.safeMutate(new Callable<AudioTrack>() {
                @Override
                public AudioTrack call() throws Exception {
                    removeAudioTrack();
                    return renderer.createInputAudioTrack(file.getAbsolutePath());
                }
            });
        } catch (Exception e) {
            // Unsupported media yields no track
            if (!(e instanceof UnsupportedMediaException)) {
                throw new RuntimeException(e);
            }
        }
        return track;
    }

    /**
     * millis is converted to microseconds, e.g. 1500 ms becomes 1,500,000.
     */
    public final void seekAudioTrack(final long millis) {
        final AudioTrack track = getAudioTrack();
        if (track != null) {
            renderer.safeMutateQuietly(new Callable() {
                @Override
                public Object call() throws Exception {
                    // Checked again when the mutation runs, so the seek is skipped if no track
                    // remains by then.
                    if (getAudioTrack() != null) {
                        track.setSourceStart(TimeUnit.MILLISECONDS.toMicros(millis));
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Works in three steps: validate and reset under the lock, render() outside the lock, then
     * install callbacks and start under the lock.
     */
    public final void prepare() throws IOException {
        // lock is inherited; this first block validates setup, stops a running renderer and resets
        // it before the slideshow is rebuilt.
        synchronized (lock) {
            // Nothing to prepare once released
            if (renderer == null) {
                // Returns without error after release(), so a prepare queued for a released
                // previewer does nothing.
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Don't call prepare() on the UI thread");
            }
            if (this.renderCallbacks == null) {
                throw new IllegalStateException("Must call setRenderCallbacks() first");
            }
            if (this.melribex == null) {
                throw new IllegalStateException("Must call setMelribex() first");
            }
            if (!renderer.isStopped()) {
                renderer.stop();
            }
            renderer.reset();
            // onPrepared fires after the reset, before the slideshow is built.
            renderCallbacks.onPrepared();
        }

        render(this.melribex, this.renderer);

        synchronized (lock) {
            // Checked again because the renderer may have been released while render() ran
            // outside the lock.
            if (renderer != null) {
                // The preview attached to the view in the constructor becomes the renderer's
                // output only now, after the slideshow is built.
                renderer.setSlideshowOutput(this.preview);
                renderer.setCallback(new FlipRenderer.SimpleCallback() {
                    // Each prepare installs a new callback, so the last-good-frame index restarts
                    // at -1.
                    private int lastFrame = -1;

                    @Override public final void onStarted() {
                        renderCallbacks.onStart();
                    }

                    @Override public final void onProgress(float value) {
                        renderCallbacks.onRendererProgress(value);
                    }

                    @Override public final void onComplete() {
                        renderCallbacks.onComplete();
                    }

                    @Override public final void onError(String msg, int error) {
                        renderCallbacks.onError(msg, error, null);
                    }

                    @Override public final void onStopped() {
                        renderCallbacks.onStop();
                    }

                    @Override public final void onSeekCompleted() {
                        renderCallbacks.onSeekComplete();
                    }

                    @Override public final void onPaused() {
                        renderCallbacks.onPause();
                    }

                    @Override public final void onResumed() {
                        renderCallbacks.onResume();
                    }

                    @Override public final Bitmap requestCompositeBitmap(int frame, int width, int height) {
                        FrameData frameData = melribex.getFrame(frame);
                        // Handle bad frames
                        if (frameData == null) {
                            // If we've never had a good frame, don't do anything
                            if (this.lastFrame == -1) {
                                return null;
                            } else {
                                // A missing frame reuses the last good frame's texts; frames draw
                                // no overlay until one frame has had data.
                                frameData = melribex.getFrame(this.lastFrame);
                            }
                        } else {
                            // We have a good frame !
                            this.lastFrame = frame;
                        }
                        final List<TextInfo> frameTexts = frameData.frameTexts(melribex);
                        Bitmap textOverlay = null;
                        if (frameTexts.size() > 0) {
                            // textBitmap and textCanvas survive across prepares, so their size is
                            // fixed by the first frame with text ever drawn.
                            if (textBitmap == null) {
                                textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                textCanvas = new Canvas(textBitmap);
                            } else {
                                textBitmap.eraseColor(0);
                            }
                            for (final TextInfo textInfo : frameTexts) {
                                TextGraphics.drawText(textInfo, textCanvas);
                            }
                            textOverlay = textBitmap;
                        }
                        return textOverlay;
                    }
                });
                // cancelled is set by release() when it was called during this prepare.
                if (!this.cancelled) {
                    // The preview starts paused, and onFinished follows so the caller learns
                    // preparation is done.
                    startPreview();
                    this.renderCallbacks.onFinished();
                } else {
                    // Released while preparing: dispose now
                    this.preview.dispose();
                    this.renderer.dispose();
                    this.preview = null;
                    this.renderer = null;
                }
            }
        }
    }

    /**
     * Does nothing when canStart() is false. It reads renderer with no null check, so the
     * previewer must not have been released.
     */
    public final void startPreview() {
        if (renderer.canStart()) {
            renderer.startPaused();
        }
    }

    /**
     * During a prepare, this only marks the previewer cancelled and prepare() disposes at its end.
     * Otherwise it disposes at once. Call at most once.
     */
    public final void release() {
        if (preparing.get()) {
            this.cancelled = true;
        } else {
            // After this, renderer and preview are null and prepare() returns early.
            this.preview.dispose();
            this.renderer.dispose();
            this.preview = null;
            this.renderer = null;
        }
    }
}
