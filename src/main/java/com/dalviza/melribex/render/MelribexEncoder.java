/*
 * Renders a LocalMelribex to a video file in the inherited cacheDir and blocks the calling worker
 * thread until the renderer reports completion. render() builds a FlipRenderer through
 * createRenderer and points it at an Encoder that writes the output file. It installs a callback
 * that forwards renderer events to the caller's EncoderCallbacks and draws a text overlay bitmap
 * for each frame. A lock and condition pair carries completion from the renderer's onComplete back
 * to the thread waiting in render(). The text bitmap and canvas fields are created on the first
 * frame that has text and reused for later frames.
 */
package com.dalviza.melribex.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.renderer.Encoder;
import com.dalviza.melribex.renderer.FlipRenderer;
import com.dalviza.melribex.util.TextGraphics;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encodes a LocalMelribex into a video file under cacheDir and blocks the calling thread until
 * the renderer reports completion.
 */
public class MelribexEncoder extends AbstractMelribexRenderer {
    /**
     * No-op callbacks. onStart and onComplete are final, so a subclass can override
     * onRendererProgress and the inherited callbacks only.
     */
    public static class SimpleEncoderCallbacks extends SimpleCallbacks implements EncoderCallbacks {
        @Override
        public final void onStart() {
        }

        @Override
        public void onRendererProgress(final float percent) {
        }

        @Override
        public final void onComplete() {
        }
    }

    public static interface EncoderCallbacks extends AbstractMelribexRenderer.Callbacks {
        void onStart();
        void onRendererProgress(float percent);
        void onComplete();
    }

    private LocalMelribex melribex;
    private Bitmap textBitmap = null;
    private Canvas textCanvas = null;

    public MelribexEncoder(LocalMelribex melribex) {
        this.melribex = melribex;
    }

    /**
     * Must run on a worker thread, because it blocks until the renderer's onComplete signals the
     * condition. Once the wait begins, the finally block disposes the encoder and renderer whether
     * render returns normally or is interrupted.
     */
    public final File render(final EncoderCallbacks callbacks) throws IOException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Don't call render() on the UI thread");
        }
        this.callbacks = callbacks;

        callbacks.onPrepared();

        final FlipRenderer encodeRenderer = createRenderer(this.melribex);
        encodeRenderer.setProgressUpdatesEnabled(true);
        // cacheDir and avProfile are inherited fields; if cacheDir is still null after
        // createRenderer, this throws before any file or encoder is made.
        if (cacheDir == null) {
            throw new IllegalStateException("createFlipRenderer() must be called first");
        }
        // With a video/mp4 profile this is cacheDir/finalFile.mp4, so each run writes to the same
        // path.
        final File finalFile = new File(cacheDir, "finalFile." + this.avProfile.getFileFormat());
        if (finalFile.exists()) {
            finalFile.delete();
        }

        final Encoder encoder = new Encoder(finalFile.getAbsolutePath());
        encodeRenderer.setSlideshowOutput(encoder);
        // onFinished reports that setup is done, before any frame is encoded.
        callbacks.onFinished();

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        callbacks.onStart();
        encodeRenderer.setCallback(new FlipRenderer.SimpleCallback() {
            // Index of the most recent frame that had data; -1 until one is seen.
            private int lastFrame = -1;

            @Override public final void onStarted() {
                callbacks.onStart();
            }

            @Override public final void onProgress(float value) {
                callbacks.onRendererProgress(value);
            }

            @Override public final void onComplete() {
                callbacks.onComplete();
                // Wakes the thread blocked in render(). The lock must be held to signal.
                try {
                    lock.lock();
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
            }

            @Override public final void onError(String msg, int error) {
                callbacks.onError(msg, error, null);
            }

            @Override public final void onStopped() {
            }

            @Override public final void onSeekCompleted() {
            }

            @Override public final void onResumed() {
            }

            @Override public final void onPaused() {
            }

            @Override public final Bitmap requestCompositeBitmap(int frame, int width, int height) {
                FrameData frameData = melribex.getFrame(frame);
                // Handle bad frames
                if (frameData == null) {
                    // If we've never had a good frame, don't do anything
                    if (this.lastFrame == -1) {
                        return null;
                    } else {
                        // A missing frame reuses the last good frame's texts: if frame 5 had data
                        // and frame 6 returns null, frame 6 draws frame 5's texts.
                        frameData = melribex.getFrame(this.lastFrame);
                    }
                } else {
                    // We have a good frame !
                    this.lastFrame = frame;
                }
                final List<TextInfo> frameTexts = frameData.frameTexts(melribex);
                Bitmap textOverlay = null;
                if (frameTexts.size() > 0) {
                    // The bitmap is sized by the first frame with text and reused afterwards, so a
                    // later width or height is not applied.
                    if (textBitmap == null) {
                        textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        textCanvas = new Canvas(textBitmap);
                    } else {
                        // Clearing to 0 makes every pixel transparent, so text from the previous
                        // frame does not remain.
                        textBitmap.eraseColor(0);
                    }
                    for (final TextInfo textInfo : frameTexts) {
                        TextGraphics.drawText(textInfo, textCanvas);
                    }
                    textOverlay = textBitmap;
                }
                // Null means no overlay. Otherwise the same shared bitmap is returned each time
                // and is redrawn on the next call.
                return textOverlay;
            }
        });

        try {
            // The lock is taken before start(), so onComplete cannot signal until await() has
            // released the lock, and the completion is not lost.
            lock.lock();
            encodeRenderer.start();
            condition.await();
        } finally {
            lock.unlock();
            encodeRenderer.setProgressUpdatesEnabled(false);
            encoder.dispose();
            encodeRenderer.dispose();
        }

        return finalFile;
    }
}
