/*
 * Draws an audio waveform from a sound file's per-frame gains and overlays a red playback-progress
 * band on it. setSoundFile smooths the gains, trims roughly the quietest and loudest 1% of frames,
 * and normalises the rest into squared values between 0 and 1. buildWaveform averages those values
 * into 2-px-wide segments that fit the view width, then traces a shape mirrored about the midline
 * into an alpha-only bitmap. onDraw paints that bitmap in grey and repaints a slice of it in red,
 * starting at pixelsOffset and as wide as progressMillis covers. WaveformScrollView reads the
 * package-visible fields to convert between scroll pixels and milliseconds.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.CheapSoundFile;

public class WaveformView extends View {
    CheapSoundFile soundFile;
    /**
     * durationSeconds is the length of the audio, offsetMillis is the time at pixelsOffset, and
     * pixelsOffset is counted in 2-px segments, i.e. scroll pixels divided by 2.
     */
    double durationSeconds;
    private Paint waveformPaint;
    private Paint progressPaint;
    private Path waveformPath;
    double offsetMillis = 0;
    private long progressMillis;
    private Rect progressRect = new Rect();
    private Bitmap waveformBitmap;
    /**
     * Milliseconds of audio per 2-px segment, set by buildWaveform.
     */
    private int msPerPixel = Integer.MIN_VALUE;
    /**
     * Half-heights of each segment in pixels, measured from the midline.
     */
    double[] samples;
    int pixelsOffset = 0;
    private boolean showProgress = true;
    /**
     * One squared, normalised gain between 0 and 1 per frame.
     */
    private double[] sampleGains;

    public WaveformView(Context context) {
        super(context);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        waveformPath = new Path();
        waveformPaint = new Paint();
        waveformPaint.setColor(Color.LTGRAY);
        waveformPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveformPaint.setStrokeWidth(2);
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.fg_color_melribex_red));
        progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing is rebuilt only once the view has a real size; setSoundFile also calls
        // buildWaveform, which returns early while the size or the gains are missing.
        if (w > 0 && h > 0) {
            buildWaveform(w, h);
        }
    }

    private void buildWaveform(int w, int h) {
        if (w == 0 || h == 0) return;
        if (sampleGains == null) return;

        float halfHeight = ((float) h / 2);
        // e.g. 3000 gains over 1000 px gives ceil(3.0) * 2 = 6 gains per segment and 500 segments,
        // which at 2 px each span the 1000 px width.
        int samplesPerDp = (int) Math.ceil(((float) sampleGains.length / w)) * 2;
        int segmentCount = (int) Math.ceil(((float) sampleGains.length / samplesPerDp));
        samples = new double[segmentCount];
        double maxValue = 0;

        for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
            double maxInSegment = 0;
            for (int sampleIndex = 0; sampleIndex < samplesPerDp; sampleIndex++) {
                int normalizedSampleIndex = segmentIndex * samplesPerDp + sampleIndex;
                // Positions past the last gain add 0, so a short final segment is averaged down.
                // Dividing the sum below gives the segment's mean gain, not its maximum.
                maxInSegment += 0 <= normalizedSampleIndex && normalizedSampleIndex < sampleGains.length ? sampleGains[normalizedSampleIndex] : 0;
            }
            double proportionOfMax = maxInSegment / samplesPerDp;
            double value = proportionOfMax * halfHeight;
            maxValue = Math.max(maxValue, value);
            samples[segmentIndex] = value;
        }

        // The tallest segment is stretched to fill half the height; heights are only ever scaled
        // up, never shrunk.
        double rescaleMultiplier = halfHeight / maxValue;
        if (rescaleMultiplier > 1) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] *= rescaleMultiplier;
            }
        }

        long durationMillis = (long) (durationSeconds * 1000);
        // e.g. 120000 ms over 500 segments gives 240 ms per segment.
        msPerPixel = (int) (durationMillis / (float) segmentCount);

        double[] y = samples;
        float midline = getHeight() / 2f;
        waveformPath.reset();
        // The outline starts at the left edge on the midline, rises to the first height, and then
        // follows the top edge 2 px per segment.
        waveformPath.moveTo(0, midline);
        waveformPath.rLineTo(0, (float) -y[0]);
        for (int i = 1; i < y.length; i++) {
            float segmentHeight = (float) (y[i] - y[i-1]);
            waveformPath.rLineTo(2, -segmentHeight);
        }
        // Drops to the mirrored bottom edge and traces back leftwards, closing a shape that is
        // symmetric about the midline.
        waveformPath.rLineTo(0, (float) (y[y.length - 1] * 2));
        for (int i = y.length - 2; i >= 0; i--) {
            float segmentHeight = (float) (y[i] - y[i+1]);
            waveformPath.rLineTo(-2, segmentHeight);
        }

        recycleBitmap();
        // An ALPHA_8 bitmap stores only coverage, so each drawBitmap call takes its colour from
        // the paint passed to it.
        waveformBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(waveformBitmap);
        c.drawPath(waveformPath, waveformPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveformBitmap == null) return;
        // The full waveform is drawn in grey; the progress band then redraws the same pixels in
        // red.
        canvas.drawBitmap(waveformBitmap, 0, 0, waveformPaint);
        if (showProgress) {
            // e.g. 6000 ms at 240 ms per segment is 25 segments, or 50 px; with pixelsOffset 125
            // the band runs from 250 to 300 px.
            int progressPixels = (int) (progressMillis / msPerPixel) * 2;
            int rectLeft = pixelsOffset * 2;
            int rectRight = rectLeft + progressPixels;
            progressRect.set(rectLeft, 0, rectRight, waveformBitmap.getHeight());
            canvas.drawBitmap(waveformBitmap, progressRect, progressRect, progressPaint);
        }
    }

    /**
     * Needs at least two frames, because the edge smoothing reads gains[1] and gains[len - 2].
     */
    public void setSoundFile(CheapSoundFile soundFile) {
        this.soundFile = soundFile;
        int len = this.soundFile.getNumFrames();
        int[] gains = this.soundFile.getFrameGains();

        double[] smoothedGains = new double[len];
        // Each gain becomes the mean of itself and its neighbours; the end frames have only one
        // neighbour, so they average two values.
        smoothedGains[0] = gains[0] / 2.0 + gains[1] / 2.0;
        smoothedGains[len - 1] = gains[len - 2] / 2.0 + gains[len - 1] / 2.0;
        for (int i = 1; i < len - 1; i++) {
            smoothedGains[i] = (gains[i - 1] / 3.0 + gains[i] / 3.0 + gains[i + 1] / 3.0);
        }

        // Compute the max
        double max = 1.0;
        // Because max starts at 1.0, it is at least 1.
        for (int i = 0; i < len; i++) {
            if (smoothedGains[i] > max) {
                max = smoothedGains[i];
            }
        }

        // Scale all the heights so the highest goes to 255
        double scaleFactor = 1.0;
        // e.g. a smoothed peak of 510 gives a factor of 0.5, so it maps to 255; peaks of 255 or
        // less are left unscaled.
        if (max > 255.0) {
            scaleFactor = 255 / max;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        max = 0;
        int[] histogram = new int[256];
        for (int i = 0; i < len; i++) {
            double smoothedGain = smoothedGains[i];
            int newGain = (int) (smoothedGain * scaleFactor);
            if (newGain < 0) newGain = 0;
            if (newGain > 255) newGain = 255;
            if (newGain > max) max = newGain;
            histogram[newGain]++;
        }

        // Re-calibrate the min so about 1% of the frames fall below it
        double min = 0;
        int sum = 0;
        // e.g. with 1000 frames the low bins are summed until at least 10 frames are covered, and
        // min ends one past the last bin counted. With fewer than 100 frames len / 100 is 0, so
        // neither loop runs.
        while (min < 255 && sum < len / 100) {
            sum += histogram[(int) min];
            min++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        while (max > 2 && sum < len / 100) {
            sum += histogram[(int) max];
            max--;
        }

        // Normalize each gain into 0..1 between min and max
        double range = max - min;
        this.sampleGains = new double[len];
        for (int i = 0; i < len; i++) {
            double value = smoothedGains[i] * scaleFactor;
            double sampleGain = (value - min) / range;
            if (sampleGain < 0) sampleGain = 0;
            if (sampleGain > 1) sampleGain = 1;
            // square the sample gain to exaggerate the differences in gain
            sampleGain = sampleGain * sampleGain;
            this.sampleGains[i] = sampleGain;
        }

        // The duration is total samples divided by the sample rate.
        durationSeconds = (double) (long) (soundFile.getNumFrames() * soundFile.getSamplesPerFrame()) / soundFile.getSampleRate();
        buildWaveform(getWidth(), getHeight());

        // A new file always starts at offset 0; WaveformScrollView.loadSoundFile sets pixelsOffset
        // afterwards.
        this.offsetMillis = 0;
        this.pixelsOffset = 0;

        invalidate();
    }

    public void setPixelsOffset(int scrollX) {
        if (samples == null || samples.length == 0) return;
        // e.g. scrollX 250 gives segment 125, and 125 / 500 segments of 120 s gives 30000 ms. A
        // move of one segment or less leaves both offsets unchanged.
        int tempPixelOffset = (scrollX / 2);
        if (Math.abs(tempPixelOffset - this.pixelsOffset) > 1) {
            this.pixelsOffset = tempPixelOffset;
            double offsetPercents = (double) pixelsOffset / (double) samples.length;
            this.offsetMillis = offsetPercents * durationSeconds * 1000;
        }
    }

    public void setProgress(long progressMillis) {
        // Redraws only when the value actually changes.
        if (this.progressMillis != progressMillis) {
            this.progressMillis = progressMillis;
            invalidate();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        // Hiding progress also zeroes it, which redraws the view if it was nonzero.
        if (!showProgress) {
            setProgress(0);
        }
    }

    /**
     * Forgets the sound file and its drawing, so the view is blank until setSoundFile is called
     * again.
     */
    public final void clear() {
        soundFile = null;
        samples = null;
        sampleGains = null;
        durationSeconds = 0;
        recycleBitmap();
        invalidate();
    }

    public final void recycleBitmap() {
        if (waveformBitmap != null) {
            Bitmap temp = waveformBitmap;
            // The field is cleared before recycling, so onDraw returns early instead of drawing a
            // recycled bitmap.
            waveformBitmap = null;
            temp.recycle();
        }
    }
}
