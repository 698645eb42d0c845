/*
 * A TouchImageView that keeps a square, centred in the view, and draws a border and a
 * three-by-three grid over the image inside it. onMeasure makes a zero-sized dimension copy the
 * other one, onSizeChanged recomputes the square, and onDraw paints over whatever the parent drew.
 * getDisplayRect reports the square's corners after passing them through the parent's
 * mapViewPoint.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalviza.melribex.R;

public class GridTouchImageView extends TouchImageView {

    private Paint gridPaint;
    /**
     * Stays all zero until the first onSizeChanged, so getDisplayRect maps the point (0,0) for
     * both corners before layout.
     */
    private Rect gridRect;

    private boolean drawGrid = true;

    public GridTouchImageView(Context context) {
        super(context);
        initGrid();
    }

    public GridTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGrid();
    }

    public GridTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGrid();
    }

    /**
     * Overrides the parent so callers get the rectangle of the grid square, not of the whole view.
     */
    @Override
    public final RectF getDisplayRect() {
        // Get the top left point
        PointF topLeft = mapViewPoint(gridRect.left, gridRect.top, true);

        // Get the bottom right
        PointF bottomRight = mapViewPoint(gridRect.right, gridRect.bottom, true);

        // Build a display rect
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    private void initGrid() {
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;

        gridPaint = new Paint();
        // One density-independent pixel: on a screen with density 2 the stroke is 2 px wide.
        gridPaint.setStrokeWidth(1.0f * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(r.getColor(R.color.fg_color_grid_lines));

        gridRect = new Rect(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawGrid) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside gridRect: a 2 px stroke gives a 1 px inset.
            float offset = gridPaint.getStrokeWidth() / 2.0f;
            float left = gridRect.left + offset;
            float top = gridRect.top + offset;
            float right = gridRect.right - offset;
            float bottom = gridRect.bottom - offset;
            float width = gridRect.width();
            float height = gridRect.height();

            // Draw the border
            canvas.drawRect(left, top, right, bottom, gridPaint);

            // Draw the grid lines
            left += offset;
            top += offset;
            right -= offset;
            bottom -= offset;
            // The lines start a further half-stroke inside the border. Each one sits a third or
            // two thirds of the full square size past that shifted origin, so on a 900 px square
            // they are about 300 and 600 px in.
            canvas.drawLine(left, top + height / 3.0f, right, top + height / 3.0f, gridPaint);
            canvas.drawLine(left, top + 2.0f * height / 3.0f, right, top + 2.0f * height / 3.0f, gridPaint);
            canvas.drawLine(left + width / 3.0f, top, left + width / 3.0f, bottom, gridPaint);
            canvas.drawLine(left + 2.0f * width / 3.0f, top, left + 2.0f * width / 3.0f, bottom, gridPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The grid is the largest square that fits, centred: w=1080 and h=1920 give s=1080 and the
        // rectangle (0, 420, 1080, 1500).
        int s = Math.min(w, h);

        gridRect.left = (w - s) / 2;
        gridRect.top = (h - s) / 2;
        gridRect.right = gridRect.left + s;
        gridRect.bottom = gridRect.top + s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ws = MeasureSpec.getSize(widthMeasureSpec);
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hs = MeasureSpec.getSize(heightMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);

        // A zero size takes the other dimension's size and mode, which makes the view square:
        // width 0 with height EXACTLY 600 becomes EXACTLY 600 by EXACTLY 600. If both sizes are
        // nonzero, the specs pass through unchanged.
        if (ws == 0) {
            // Proportionate the width
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(hs, hm);
        } else if (hs == 0) {
            // Proportionate the height
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ws, wm);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
