package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A SeekBar whose track is split into colored ranges, one per chosen second of video. The ranges
 * share the track width equally, in ascending key order, each filled with the color its key maps
 * to; a non-color value of -1 leaves that range undrawn.
 */
public class MelribexColorSeekbar extends AppCompatSeekBar {
    private final List<Integer> rangeColors = new ArrayList<>();
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MelribexColorSeekbar(Context context) {
        super(context);
    }

    public MelribexColorSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelribexColorSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes a second-to-color map, such as the video picker's selections. A null map clears the
     * ranges. Call invalidate() afterwards to redraw.
     */
    public void setWeightedRanges(Map<Integer, Integer> weightedRanges) {
        rangeColors.clear();
        if (weightedRanges != null) {
            // A copy sorted by key, so the ranges follow the order of the seconds.
            rangeColors.addAll(new TreeMap<>(weightedRanges).values());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int count = rangeColors.size();
        if (count > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float trackHeight = Math.max(2f, getHeight() / 8f);
            float top = (getHeight() - trackHeight) / 2f;
            float rangeWidth = width / count;
            for (int i = 0; i < count; i++) {
                int color = rangeColors.get(i);
                if (color == -1) {
                    continue;
                }
                rangePaint.setColor(color);
                canvas.drawRect(left + i * rangeWidth, top, left + (i + 1) * rangeWidth, top + trackHeight, rangePaint);
            }
        }
        super.onDraw(canvas);
    }
}
