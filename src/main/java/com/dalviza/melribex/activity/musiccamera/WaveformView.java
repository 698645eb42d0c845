/*
 * Draws an audio file's per-frame gains as a filled waveform mirrored around the vertical middle,
 * and overlays played progress in red. setSoundFile runs computeGains, which smooths the gains,
 * scales them into 0–255, clips the lowest and highest 1%, normalizes and squares them.
 * computeFrames then averages them into frames 2 px wide, and buildPath renders the shape into an
 * ALPHA_8 bitmap. onSizeChanged reruns computeFrames, so a size known later still produces the
 * bitmap. Offsets are held in frames, which are pixels divided by 2, and are converted to
 * milliseconds through the file's duration.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.CheapSoundFile;

/** Class that draws a waveform from the audio data */
public class WaveformView extends View {

    private CheapSoundFile soundFile;
    /**
     * One normalized, squared gain in 0..1 per frame of the sound file.
     */
    private double[] gains;

    /**
     * Averaged gains in pixels, one per 2-pixel column, at most half the view height.
     */
    private double[] frameGains;


    private Path path;
    private Paint waveformPaint;
    private Paint progressPaint;

    /** Duration of the sound file in seconds. */
    private double durationSeconds;
    /** Offset to the beginning of the audio file in milliseconds. */
    private double offsetSeconds;
    /** Bitmap holding the rendered waveform paths */
    private Bitmap bitmap;
    /** Draw calls will decide their bounds from this variable. */
    private Rect bounds = new Rect();
    /** Milliseconds per frame. */
    private int millisPerColumn = Integer.MIN_VALUE;
    /** Playback progress in milliseconds. */
    private long progressMillis;
    /** Frame offset for the waveform. */
    private int frameOffset = 0;
    /** Whether to draw progress or not. */
    private boolean showProgress = true;

    public WaveformView(Context context) {
        super(context);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        path = new Path();

        waveformPaint = new Paint();
        waveformPaint.setColor(Color.LTGRAY);
        waveformPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveformPaint.setStrokeWidth(2);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.fg_color_melribex_red));
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /** Computes the normalized, squared gains from the frame gains of the sound file. */
    private void computeGains() {
        final int N = soundFile.getNumFrames();
        final int[] values = soundFile.getFrameGains();

        // Smooth with a three-sample moving average.
        double[] smoothedGains = new double[N];
        // Edges average only two neighbours; for example, values {3, 6, 9} smooth to {4.5, 6,
        // 7.5}.
        smoothedGains[0] = (values[0] / 2.0) + (values[1] / 2.0);
        smoothedGains[N - 1] = (values[N - 2] / 2.0) + (values[N - 1] / 2.0);
        for (int i = 1; i < N - 1; i++) {
            smoothedGains[i] = (values[i - 1] / 3.0) + (values[i] / 3.0) + (values[i + 1] / 3.0);
        }

        // Find out maximum value
        double maxGain = 1.0;
        for (int i = 0; i < N; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }

        // Find division factor to make max value 255
        final double scaleFactor;
        if (maxGain > 255.0) {
            // For example, a max of 510 gives a factor of 0.5, so every scaled gain fits in
            // 0..255.
            scaleFactor = 255 / maxGain;
        } else {
            scaleFactor = 1;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        final int[] gainHist = new int[256];
        for (int i = 0; i < N; i++) {
            final int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            int convertedGain = smoothedGain >= 0 ? smoothedGain : 0;
            if (convertedGain > 255) {
                convertedGain = 255;
            }

            if (convertedGain > maxGain) {
                maxGain = convertedGain;
            }
            gainHist[convertedGain]++;
        }

        // Cut off the lowest and highest 1% of the samples
        double minGain = 0;
        // Walks up from bin 0, adding bin counts until at least N/100 samples lie below minGain.
        // When N < 100, N/100 is 0 and minGain stays 0.
        for (int i = 0; minGain < 255 && i < N / 100; i += gainHist[(int) minGain], minGain++)
            ;
        // The same walk down from the top, never going below 2.
        for (int i = 0; maxGain > 2 && i < N / 100; i += gainHist[(int) maxGain], maxGain--)
            ;

        // Compute the normalized gains.
        gains = new double[N];
        for (int i = 0; i < N; i++) {
            // For example, min 10, max 210 and a scaled gain of 110 give 0.5, stored as 0.25 after
            // squaring.
            double gain = (smoothedGains[i] * scaleFactor - minGain) / (maxGain - minGain);
            if (gain < 0)
                gain = 0;
            if (gain > 1)
                gain = 1;
            gains[i] = gain * gain;
        }

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            computeFrames(w, h);
        }
    }

    /** Averages the gains into frames two pixels wide that fit the given width, then builds the path. */
    private void computeFrames(final int w, final int h) {
        if (w == 0 || h == 0 || gains == null) {
            return;
        }

        final float desiredWidth = w;
        final float desiredHeight = h;
        final float halfDesiredHeight = desiredHeight / 2;
        // For example, 1000 gains at 300 px give ceil(3.33) = 4, times 2 = 8 gains per frame, so
        // 125 frames, drawn 250 px wide.
        final int columnsPerFrame = (int) Math.ceil(gains.length / desiredWidth) * 2;
        final int numFrames = (int) Math.ceil(gains.length / ((float) columnsPerFrame));

        frameGains = new double[numFrames];

        double max = 0;

        for (int f = 0; f < numFrames; f++) {
            double value = 0;

            for (int i = 0; i < columnsPerFrame; i++) {
                final int currentSamplePos = f * columnsPerFrame + i;
                // The last frame is padded with zeros past the end of gains.
                final double sample = currentSamplePos < gains.length ? gains[currentSamplePos] : 0;
                value += sample;
            }

            value /= columnsPerFrame;
            value = value * halfDesiredHeight;

            max = Math.max(max, value);
            frameGains[f] = value;
        }

        double scaleFactor = halfDesiredHeight / max;

        // Scales up only, so the tallest frame reaches exactly half the height; if the tallest is
        // already at half height, nothing changes.
        if (scaleFactor > 1) {
            for (int i = 0; i < frameGains.length; i++) {
                frameGains[i] = frameGains[i] * scaleFactor;
            }
        }

        // Truncated duration per frame; for example, 10 s over 125 frames gives 80 ms.
        millisPerColumn = (int) ((float) (long) (durationSeconds * 1000) / numFrames);
        buildPath(frameGains);
    }

    private void buildPath(double[] samples) {
        int measuredHeight = getHeight();
        float halfHeight = measuredHeight / 2f;

        path.reset();
        // The path rises from the middle-left, runs along the upper outline in relative 2 px
        // steps, drops by twice the last value, and returns along the mirrored lower outline.
        path.moveTo(0f, halfHeight);

        float lastSamle = (float) samples[0];
        path.rLineTo(0, -lastSamle);

        for (int i = 1; i < samples.length; i++) {
            final float newSample = (float) (samples[i] - samples[i - 1]);
            final float pixelsPerFrame = 2;
            path.rLineTo(pixelsPerFrame, -newSample);
        }
        lastSamle = (float) (samples[samples.length - 1] * 2.0);

        path.rLineTo(0, lastSamle);

        for (int i = samples.length - 2; i >= 0; i--) {
            final float newSample = (float) (samples[i] - samples[i + 1]);
            final float pixelsPerFrame = 2;
            path.rLineTo(-pixelsPerFrame, newSample);
        }

        recycleBitmap();
        // The bitmap is view-sized, and onDraw tints this alpha-only bitmap with the paint's
        // colour.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(path, waveformPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, waveformPaint);

            if (showProgress) {
                // For example, 4000 ms at 80 ms per frame gives 50 frames = 100 px; with
                // frameOffset 20 the red region spans x 40..140.
                final int framedProgressMillis =  (int) (progressMillis / millisPerColumn) * 2;
                final int bitmapOffset = frameOffset * 2;
                bounds.set(bitmapOffset, 0, framedProgressMillis + bitmapOffset, bitmap.getHeight());
                canvas.drawBitmap(bitmap, bounds, bounds, progressPaint);
            }
        }
    }

    public void setSoundFile(final CheapSoundFile soundFile) {
        this.soundFile = soundFile;
        computeGains();
        // Frames times samples per frame over the sample rate; for example, 1000 × 1152 / 44100 ≈
        // 26.1 s.
        durationSeconds = (long) (soundFile.getNumFrames() * soundFile.getSamplesPerFrame()) / (double) soundFile.getSampleRate();
        computeFrames(getWidth(), getHeight());
        offsetSeconds = 0;
        frameOffset =  0;
        invalidate();
    }

    public void setFrameOffset(int frameOffset) {
        // Stores pixels as 2-pixel frames, so 101 px becomes frame 50.
        this.frameOffset = frameOffset / 2;
    }

    public CheapSoundFile getSoundFile() {
        return soundFile;
    }

    public void setPixelsOffset(final int newPixelsOffset) {
        if (frameGains == null || frameGains.length == 0) {
            return;
        }

        final int pixelsPerFrame = 2;

        // only update when the offset moved by more than one frame
        if (Math.abs(newPixelsOffset / pixelsPerFrame - this.frameOffset) <= 1) {
            // view is already in desired offset don't mess with it
            return;
        }

        Log.d("FG/WaveformView", "setPixelsOffset(" + newPixelsOffset + ")");

        this.frameOffset = newPixelsOffset / pixelsPerFrame;

        // Frame position as a fraction of the duration, in milliseconds; frame 50 of 125 in 10 s
        // gives 4000.
        offsetSeconds = (double) this.frameOffset / frameGains.length * durationSeconds * 1000;
    }

    public int millisToPixels(final double millis) {
        int offset = 0;
        if (durationSeconds != 0) {
            // Inverse of setPixelsOffset: 4000 ms of 10 s over 125 frames gives 100 px. Returns 0
            // before frames or a duration exist.
            offset = frameGains != null ? (int) ((millis / 1000 / durationSeconds) * frameGains.length * 2) : 0;
        }
        return offset;
    }

    public double getOffsetSeconds() {
        return offsetSeconds;
    }

    public int getFrameOffset() {
        return frameOffset;
    }

    public void setProgress(final long progressMillis) {
        // Redraws only when the value actually changes.
        if (this.progressMillis != progressMillis) {
            this.progressMillis = progressMillis;
            invalidate();
        }
    }

    public void setShowProgress(final boolean showProgress) {
        Log.d("FG/WaveformView", "setShowProgress" + showProgress);
        this.showProgress = showProgress;
        if (!showProgress) {
            setProgress(0);
        }
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            final Bitmap temp = bitmap;
            // The field is cleared before recycling, so onDraw sees either a usable bitmap or
            // null.
            bitmap = null;
            temp.recycle();
        }
    }

}
