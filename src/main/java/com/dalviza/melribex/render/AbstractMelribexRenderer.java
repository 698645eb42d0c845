/*
 * Turns a LocalMelribex into a configured FlipRenderer. Every frame becomes one or more slides,
 * and then a watermark composite, an audio track and a color filter are added. Photos are scaled
 * through Glide and cached as JPEGs in the melribex's cache directory, while videos are referenced
 * by file path. Each frame, and the final setup, runs inside lock and checks the volatile
 * cancelled flag. Results reach the caller only through callbacks, which must be set before render
 * or createRenderer is called.
 */
package com.dalviza.melribex.render;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.db.MelribexTable;
import com.dalviza.melribex.glide.ScaleTransformation;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.IllegalFrameDurationException;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.MusicVideoInfo;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.renderer.AudioTrack;
import com.dalviza.melribex.renderer.FlipRenderer;
import com.dalviza.melribex.renderer.Slide;
import com.dalviza.melribex.renderer.UnsupportedMediaException;
import com.dalviza.melribex.util.Filters;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.TextGraphics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Base for renderers that turn a LocalMelribex into FlipRenderer slides plus watermark, audio and
 * filter. Work runs under lock and checks cancelled, so a cancel from another thread takes effect
 * between frames.
 */
public abstract class AbstractMelribexRenderer {

    /**
     * render calls onProgress after each finished frame, onAudioError when the audio file is
     * rejected and onFramesSkipped once at the end; the other methods are not called in this
     * class.
     */
    public interface Callbacks {
        public void onPrepared();

        public void onError(String what, int extra, Exception exception);

        public void onProgress(float progress);

        public void onAudioError();

        public void onFramesSkipped();

        public void onFinished();
    }

    /**
     * No-op implementation, so callers can override only the notifications they need.
     */
    public static class SimpleCallbacks implements Callbacks {
        @Override
        public void onError(String what, int extra, Exception exception) {
        }

        @Override
        public void onAudioError() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onFramesSkipped() {
        }
    }

    /**
     * Receives progress and error notifications; must be set before rendering.
     */
    public Callbacks callbacks;

    /**
     * Captured once at construction; its video frame width and height size the watermark bounds.
     */
    AVProfile avProfile;

    protected final Object lock = new Object(); /* lock for synchronization */

    /**
     * Volatile so that a cancel written from another thread is seen here. It is checked at the
     * start of each frame, right after each blocking Glide load and before the watermark, audio
     * and filter steps; a cancelled render simply returns with the renderer partly built.
     */
    protected volatile boolean cancelled = false;

    /** cacheDir of encoding directory **/
    File cacheDir;

    protected AbstractMelribexRenderer() {
        avProfile = AVProfile.get();
    }

    /**
     * Builds a fresh FlipRenderer and fills it through render. IOException from writing cache
     * files propagates, and a cancelled render still returns the partial renderer.
     */
    protected final FlipRenderer createRenderer(LocalMelribex input) throws IOException {
        FlipRenderer renderer = new FlipRenderer();
        render(input, renderer);
        return renderer;
    }

    /** Adds the melribex's frames, watermark, audio and filter to the renderer. **/
    protected final void render(LocalMelribex melribex, FlipRenderer renderer) throws IOException {
        // Indices of frames whose media could not be loaded. They are removed from the melribex
        // only after the loop, so frameIndex stays aligned with getFrame during iteration.
        List<Integer> skippedFrames = new ArrayList<>();
        if (callbacks == null) throw new IllegalStateException("setCallbacks() must be called first");
        cacheDir = IO.getCacheDir(melribex);
        Resources resources = MelribexApplication.getInstance().getResources();

        // Passes autoTime back through its setter; if the setter rejects it with
        // IllegalFrameDurationException, autoTime is cleared instead of failing the render.
        if (melribex.getAutoTime() != null) {
            try {
                melribex.setAutoTime(melribex.getAutoTime());
            } catch (IllegalFrameDurationException e) {
                melribex.autoTime = null;
            }
        }

        boolean hadSkippedFrames = false;
        for (int frameIndex = 0; frameIndex < melribex.frameCount(); ++frameIndex) {
            FrameData frameData = melribex.getFrame(frameIndex);
            long start = System.currentTimeMillis();
            // The lock is taken per frame rather than around the whole loop, so other code
            // synchronizing on it can run between frames.
            synchronized (lock) {
                if (cancelled) return;
                if (frameData.info.is(PhotoInfo.class)) {
                    int width, demWidth, demHeight;
                    // The cache file name comes from the URI's hash, so a later render of the same
                    // photo reuses the JPEG and skips decoding.
                    String cacheName = frameData.info.originalUri.hashCode() + ".jpg";
                    File image = new File(cacheDir, cacheName);

                    // the scaled side is rounded down to a multiple of 16
                    if (frameData.info.width > frameData.info.height) {
                        demWidth = resources.getDimensionPixelSize(R.dimen.fg_max_image_size);
                        // For a 3000x2000 photo and a max size of 1280, demHeight = 1280 *
                        // 2000/3000 = 853, which the mask rounds down to 848; width then holds
                        // that shorter side.
                        demHeight = (int)(demWidth * ((float)frameData.info.height / frameData.info.width)) & 0xfffffff0;
                        width = demHeight;
                    } else {
                        demHeight = resources.getDimensionPixelSize(R.dimen.fg_max_image_size);
                        demWidth = (int)(demHeight * ((float)frameData.info.width / frameData.info.height)) & 0xfffffff0;
                        width = demWidth;
                    }
                    if (!IO.exists(image)) {
                        Bitmap bitmap = null;
                        try {
                            long t = System.currentTimeMillis();
                            // get() blocks until Glide finishes, while this thread holds lock.
                            // submit(width, width) requests a square target of the shorter scaled
                            // side, and ScaleTransformation receives the exact demWidth by
                            // demHeight.
                            bitmap = Glide
                                    .with(MelribexApplication.getInstance())
                                    .asBitmap()
                                    .load(frameData.info.originalUri)
                                    .apply(RequestOptions.bitmapTransform(new ScaleTransformation(MelribexApplication.getInstance(), demWidth, demHeight)))
                                    .submit(width, width)
                                    .get();
                            if (cancelled) return;
                        } catch (InterruptedException e) {
                            Log.d("Fg/AbstractMelribexRenderer", "Uri="+frameData.info.originalUri.toString()+" w="+demWidth+"h="+demHeight);
                            e.printStackTrace();
                            throw new IllegalStateException("Glide load failed (InterruptedException)");
                        } catch (ExecutionException e) {
                            Log.d("Fg/AbstractMelribexRenderer", "Uri="+frameData.info.originalUri.toString()+" w="+demWidth+"h="+demHeight);
                            hadSkippedFrames = true;
                            skippedFrames.add(frameIndex);
                            continue;
                        }
                        long t = System.currentTimeMillis();
                        OutputStream output = new FileOutputStream(image);
                        // written stays false if compress or close throws, so the finally block
                        // deletes the partial JPEG and a later run will not reuse it as a valid
                        // cache entry.
                        boolean written = false;
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /* quality */, output);
                            output.close();
                            written = true;
                        } finally {
                            IO.closeQuietly(output);
                            if (!written) image.delete();
                        }
                        Log.d("Fg/AbstractMelribexRenderer", "compress bitmap time:" + (System.currentTimeMillis() - t));
                        Graphics.releaseMemory();
                    }
                    Slide slide = renderer.createSlide(image.getAbsolutePath());
                    slide.setAudioMixing(true);
                    slide.setDuration(TimeUnit.MILLISECONDS.toMicros(frameData.getDurationMillis()));
                    slide.setBGColor(Prefs.getBackgroundColor());
                    // Crop is stored as fractions of the image and mapped onto the scaled size, so
                    // a left of 0.25 with demWidth 1280 gives pixel 320.
                    slide.setCrop((int)(frameData.crop.left * demWidth),   (int)(frameData.crop.top * demHeight),
                            (int)(frameData.crop.right * demWidth), (int)(frameData.crop.bottom * demHeight));
                    // Rotation in degrees becomes quarter turns, so 270 becomes 3.
                    slide.setRotation((int)frameData.rotation / 90);
                } else if (frameData.info.is(MusicVideoInfo.class)) {
                    MusicVideoInfo musicInfo = frameData.info.as(MusicVideoInfo.class);
                    Clip clip = musicInfo.clips.get(0);
                    long duration = frameData.info.as(MusicVideoInfo.class).durationMillis;
                    Slide slide = renderer.createSlide(frameData.info.as(MusicVideoInfo.class).file.getAbsolutePath());
                    slide.setAudioMixing(frameData.mixAudio);
                    slide.setStartTime(TimeUnit.SECONDS.toMicros(clip.getStart()));
                    slide.setBGColor(Prefs.getBackgroundColor());
                    slide.setCrop((int)(clip.getCropRect().left*frameData.info.width),   (int)(clip.getCropRect().top*frameData.info.height),
                            (int)(clip.getCropRect().right*frameData.info.width), (int)(clip.getCropRect().bottom*frameData.info.height));
                    slide.setRotation((int)frameData.rotation / 90);
                    slide.setDuration(TimeUnit.MILLISECONDS.toMicros(duration));
                } else if (frameData.info.is(VideoInfo.class)) {
                    VideoInfo videoInfo = null;
                    Slide slide = null;
                    int lastStartTime = 0;
                    int currentDuration = 0;
                    File file = new File(frameData.info.as(VideoInfo.class).file.getAbsolutePath());
                    // A missing video file skips the frame the same way a failed photo load does.
                    if (!file.exists()) {
                        hadSkippedFrames = true;
                        skippedFrames.add(frameIndex);
                        continue;
                    }
                    videoInfo = (VideoInfo)frameData.info;
                    // clips starting at most one second after the previous one extend the current slide
                    for (Clip clip : videoInfo.clips) {
                        // Each clip adds one second: clips starting at 0, 1, 2, 5 and 6 give one
                        // slide from 0 lasting 3 s and another from 5 lasting 2 s, since 5 - 2
                        // exceeds 1.
                        if (slide == null || ((clip.getStart() - lastStartTime) > 1)) {
                            currentDuration = 1;
                            slide = renderer.createSlide(frameData.info.as(VideoInfo.class).file.getAbsolutePath());
                            slide.setAudioMixing(frameData.mixAudio);
                            slide.setStartTime(TimeUnit.SECONDS.toMicros(clip.getStart()));
                            slide.setBGColor(Prefs.getBackgroundColor());
                            slide.setCrop((int)(clip.getCropRect().left*frameData.info.width),
                                    (int)(clip.getCropRect().top*frameData.info.height),
                                    (int)(clip.getCropRect().right*frameData.info.width),
                                    (int)(clip.getCropRect().bottom*frameData.info.height));
                            slide.setRotation((int)frameData.rotation / 90);
                        } else {
                            currentDuration++;
                        }
                        slide.setDuration(TimeUnit.SECONDS.toMicros(currentDuration));
                        // intValue truncates the start before it is compared with the next clip.
                        lastStartTime = clip.getStart().intValue();
                    }
                }

                // Progress uses the frame's order field, not frameIndex; order 2 of 4 frames
                // reports 0.75.
                callbacks.onProgress(((float)(frameData.order + 1) / (float)melribex.frameCount()));
                Log.d("Fg/AbstractMelribexRenderer", "frame time:"+ (System.currentTimeMillis() - start));
            }
        }

        if (skippedFrames.size() > 0) {
            // remove from the end so the remaining indices stay valid
            for (int i = skippedFrames.size() - 1; i >= 0; i--) {
                // The int cast selects List.remove(int index); without it, remove(Object) would
                // look for an element equal to the Integer and leave the frame in place.
                melribex.getFrames().remove((int) skippedFrames.get(i));
            }
        }

        synchronized (lock) {
            if (cancelled) return;
            // The watermark PNG is cached per MelribexTable.signature, so the same signature
            // reuses one file.
            File watermark = new File(cacheDir, "watermark_" + MelribexTable.signature(melribex) + ".png");
            // The PNG is drawn only when it is missing; the finally block closes the stream and
            // releases bitmap memory even if writing fails.
            if (melribex.hasWatermark() && !IO.exists(watermark)) {
                Bitmap bitmap = TextGraphics.createBitmap(melribex.watermark);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(watermark);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    IO.closeQuietly(out);
                    Graphics.releaseMemory();
                }
            }
            // The file is checked again, so the composite is added only when a PNG exists; the
            // four bounds are computed for the profile's output frame size.
            if (melribex.hasWatermark() && IO.exists(watermark)) {
                float[] bounds = TextInfo.getWatermarkBounds(avProfile.getVideoFrameWidth(), avProfile.getVideoFrameHeight(), melribex.watermark);
                renderer.addWatermarkComposite(watermark, bounds[0], bounds[1], bounds[2], bounds[3]);
            }

            if (melribex.hasAudio()) {
                AudioTrack audioTrack = null;
                try {
                    audioTrack = renderer.createInputAudioTrack(melribex.audioInfo.file.getAbsolutePath());
                    // offset is multiplied by 1000L, so the product is computed as a long and does
                    // not overflow int for large offsets.
                    audioTrack.setSourceStart(melribex.audioInfo.offset * 1000L);
                } catch (UnsupportedMediaException e) {
                    if (audioTrack != null)
                        renderer.removeInputAudioTrack(audioTrack);
                    callbacks.onAudioError();
                }
            }

            if (melribex.hasFilter()) {
                // The stored filter name is turned back into a Filters value, whose label and
                // lookup resource configure the effect.
                Filters filters = Filters.fromLabel(melribex.filterName);
                Resources res = MelribexApplication.getInstance().getResources();
                renderer.setEffectFilter(filters.label, filters.lookupResId, res);
            }
        }
        // Reported once, after all frames, and only if the render was not cancelled, since
        // cancellation returns earlier.
        if (hadSkippedFrames) {
            callbacks.onFramesSkipped();
        }
    }
}
