/*
 * A SeekBar that paints a row of colored segments behind its normal track and thumb.
 * setPositionAndColor stores the map and builds one Paint per entry in ascending key order. onDraw
 * then draws one rectangle per entry, inset by the horizontal padding that onMeasure caches.
 */
package com.dalviza.melribex.activity.videopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FlipSeekBar extends SeekBar {
    private RectF bounds;
    private int paddingEnd;
    private int paddingStart;
    private List<Paint> paints;
    private Map<Integer, Integer> positionColors;

    public FlipSeekBar(Context context) {
        super(context);
        initialize();
    }

    public FlipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FlipSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @SuppressLint({"UseSparseArrays"})
    private void initialize() {
        this.positionColors = new HashMap();
        this.paints = new ArrayList();
        this.bounds = new RectF();
    }

    public void setPositionAndColor(Map<Integer, Integer> positionColor) {
        this.paints.clear();
        this.positionColors = positionColor;
        // Iterating a TreeSet of the keys keeps the paint list in ascending position order,
        // whatever order the map itself iterates in.
        for (Integer position : new TreeSet<>(positionColor.keySet())) {
            Paint paint = new Paint();
            paint.setColor(positionColor.get(position).intValue());
            this.paints.add(paint);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        int height = getMeasuredHeight();
        int availableWidth = getMeasuredWidth() - this.paddingStart - this.paddingEnd;
        float right = (float) (0 + this.paddingStart);
        // The colored band is a fifth of the view height and is centered vertically; for a height
        // of 100 it runs from 40 to 60.
        float barHeight = (float) (height / 5);
        float top = (((float) height) - barHeight) / 2.0f;
        float bottom = top + barHeight;
        for (int i = 0; i < this.positionColors.size(); i++) {
            float left = right;
            // Segment i ends at (i+1)*1000 progress units scaled to the available width, and the
            // map keys are not used here. With max 5000 and 400 px available, segment 0 covers the
            // first 80 px after the start padding.
            right = ((((float) ((i + 1) * 1000)) / ((float) max)) * ((float) availableWidth)) + ((float) this.paddingStart);
            this.bounds.top = top;
            this.bounds.left = left;
            this.bounds.right = right;
            this.bounds.bottom = bottom;
            canvas.drawRect(this.bounds, this.paints.get(i));
            right = this.bounds.right;
        }
        // Called after the segments are drawn, so the standard track and thumb appear on top of
        // them.
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.paddingStart = getPaddingLeft();
        this.paddingEnd = getPaddingRight();
    }
}
