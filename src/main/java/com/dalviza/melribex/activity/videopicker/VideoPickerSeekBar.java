/*
 * Composite seek bar made of a FlipSeekBar with elapsed and total time labels. It shows the
 * selected segments as colored marks and forwards drag events to an
 * OnVideoPickerSeekBarChangeListener. Callers set the max, progress and labels separately;
 * progress and time values are in milliseconds when formatted.
 */
package com.dalviza.melribex.activity.videopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.melribex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoPickerSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private FlipSeekBar seekBar;
    private TextView elapsedTimeView;
    private TextView totalTimeView;
    private OnVideoPickerSeekBarChangeListener listener;

    public interface OnVideoPickerSeekBarChangeListener {
        void onSeekProgress(int currentSecond, boolean fromUser);
        void onSeekStarted();
        void onSeekStopped();
    }

    public VideoPickerSeekBar(Context context) {
        super(context);
        initViews();
    }

    public VideoPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoPickerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setListener(OnVideoPickerSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * HashMap is kept over SparseArray, as the lint suppression allows.
     */
    @SuppressLint("UseSparseArrays")
    public void setPositionAndColor(List<VideoSegment> segmentPositionAndColorMap) {
        Map<Integer, Integer> positionAndColorMap = new HashMap<>();

        // render melribex seekBar
        for (VideoSegment segment : segmentPositionAndColorMap) {
            // When two segments share a position, the later one's color wins.
            positionAndColorMap.put(segment.position, segment.color);
        }
        seekBar.setPositionAndColor(positionAndColorMap);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.view_seek_bar, this, true);
        elapsedTimeView = (TextView) v.findViewById(R.id.elapsed_time);
        totalTimeView = (TextView) v.findViewById(R.id.total_time);
        seekBar = (FlipSeekBar) v.findViewById(R.id.video_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        // Both labels start at zero until the video length and position are known.
        elapsedTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setElapsedTime(int progress) {
        elapsedTimeView.setText(formatTime(progress));
    }

    public void setTotalTime(int total) {
        totalTimeView.setText(formatTime(total));
    }

    /**
     * Converts milliseconds to minutes and seconds. For example, 75000 gives 75 seconds, formatted
     * as " 1:15" (%2d pads the minutes to two places). Anything under a second, such as 500, gives
     * "0:00".
     */
    private String formatTime(long time) {
        long seconds = (time/1000);
        if (seconds == 0) {
            return "0:00";
        }
        int minutes = (int) (seconds / 60);
        seconds = seconds % 60;
        return String.format(Locale.US, "%2d:%02d", minutes, seconds);
    }

    /**
     * Each of the three touch callbacks forwards only when a listener is set; fromUser tells drags
     * apart from setProgress calls.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onSeekProgress(progress, fromUser);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStarted();
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStopped();
        }
    }
}
