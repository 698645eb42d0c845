/*
 * Seek bar with elapsed and total time labels, tinted in the app's red. Progress lives on the
 * inner MelribexSeekBar as an integer percent; setProgress, setLengthMillis and user drags refresh
 * both labels through updateTimeLabels. Touch start and stop go to a SeekPositionListener, which
 * setListener never leaves null.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class PreviewSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private MelribexSeekBar seekBar;

    private TextView startTimeView;

    private TextView endTimeView;

    private SeekPositionListener positionListener = new SimpleSeekPositionListener();

    private long lengthMillis = 0;

    public PreviewSeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreviewSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * SRC_IN keeps each drawable's shape and replaces its colors with the red; the final label
     * update shows 0:00 on both labels because lengthMillis is still 0.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_preview_seekbar, this);
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        int color = getResources().getColor(R.color.fg_color_melribex_red);
        ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBar = (MelribexSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.getProgressDrawable().setColorFilter(colorFilter);
        seekBar.thumbDrawable.setColorFilter(colorFilter);
        updateTimeLabels();
    }

    public final float getProgressFraction() {
        // Progress is read as a percent of 100; setProgress stores floor(fraction * 100), so 0.257
        // comes back as 0.25.
        return seekBar.getProgress() / 100f;
    }

    public void setProgress(float fractionComplete) {
        seekBar.setProgress((int) Math.floor(fractionComplete * 100));
        updateTimeLabels();
    }

    private void updateTimeLabels() {
        // Elapsed time is the fraction of lengthMillis: 0.25 of 200000 ms gives 50000 ms, shown as
        // 0:50.
        startTimeView.setText(formatTime((long)(getProgressFraction() * lengthMillis)));
        endTimeView.setText(formatTime(lengthMillis));
    }

    public void setLengthMillis(long lengthMillis) {
        this.lengthMillis = lengthMillis;

        updateTimeLabels();
    }

    /**
     * Formats whole minutes and zero-padded seconds with no hour field: 125000 ms gives 2:05 and
     * 3725000 ms gives 62:05.
     */
    private static String formatTime(long time) {
        int secs = (int) (time / 1000);
        int mins = secs / 60;
        secs = secs % 60;

        return "" + mins + ":" + (secs < 10 ? "0" + secs : String.valueOf(secs));
    }

    public void setListener(SeekPositionListener positionListener) {
        // A null listener is replaced by a no-op one so the touch callbacks never need a null
        // check.
        this.positionListener = positionListener != null ? positionListener : new SimpleSeekPositionListener();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are skipped here since setProgress updates the labels itself.
        if (fromUser) {
            updateTimeLabels();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        positionListener.onSeekStarted(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        positionListener.onSeekStopped(this);
    }

    /**
     * No-op listener used as the default.
     */
    public static class SimpleSeekPositionListener implements SeekPositionListener {

        @Override
        public final void onSeekStopped(PreviewSeekBar seekBar) {

        }

        @Override
        public final void onSeekStarted(PreviewSeekBar seekBar) {

        }
    }

    public static interface SeekPositionListener {

        void onSeekStopped(PreviewSeekBar seekBar);

        void onSeekStarted(PreviewSeekBar seekBar);

    }

}
