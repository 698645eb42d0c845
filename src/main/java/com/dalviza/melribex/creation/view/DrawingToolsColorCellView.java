/*
 * Square color swatch for the colors list. It draws a circle in the selected color and, when its
 * Colors holds more than one entry, shows the next color in the top 40% of the circle. A white
 * ring marks selection. setColor must be called before the first draw, because onDraw reads
 * colors. The paths and radii are rebuilt in onSizeChanged. Colors keeps the color list and the
 * selected index, and wraps the next index around.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.util.Graphics;

import java.util.ArrayList;
import java.util.List;

public class DrawingToolsColorCellView extends View {
    /**
     * Stays null until setColor, and onDraw dereferences it.
     */
    private Colors colors;
    private Paint paint = new Paint();
    private Paint nextPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Path wedgePath = new Path();
    private Path fullPath = new Path();

    private float centerX;
    private float centerY;
    private float radius;
    private float borderRadius;

    public DrawingToolsColorCellView(Context context) {
        this(context, null);
    }

    public DrawingToolsColorCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingToolsColorCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawingToolsColorCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        nextPaint.setStyle(Paint.Style.FILL);
        nextPaint.setAntiAlias(true);


        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is replaced by the measured height, so the row height sets the cell size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The color cell should be square
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;
        // The fill uses an 8dp margin and the border a 5dp one, so the border ring lies 3dp
        // outside the filled circle.
        radius = Math.min(centerX, centerY) - Graphics.dpToPx(8);
        borderRadius = Math.min(centerX, centerY) - Graphics.dpToPx(5);

        // This rectangle covers the lower 60% of the view, from 0.4h to h. Clipping to it lets the
        // later fill cover only that part.
        wedgePath.reset();
        wedgePath.moveTo(0, h);
        wedgePath.lineTo(0, h * 0.4f);
        wedgePath.lineTo(w, h * 0.4f);
        wedgePath.lineTo(w, h);
        wedgePath.close();

        // Covers the whole view. It is used to widen the clip back out after the wedge clip.
        fullPath.reset();
        fullPath.moveTo(0, 0);
        fullPath.lineTo(w, 0);
        fullPath.lineTo(w, h);
        fullPath.lineTo(0, h);
        fullPath.close();
    }

    /**
     * Both paints are updated and the view is invalidated, so a rebind with a new Colors redraws
     * immediately.
     */
    public void setColor(Colors colors) {
        this.colors = colors;
        paint.setColor(colors.getSelectedColor());
        nextPaint.setColor(colors.colorList.get(colors.getNextIndex()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With colors {A, B} and index 0, the full circle is first drawn in B. The clip then
        // limits the A fill to the lower 60%, so the top 40% stays B. A single color skips both
        // steps and draws one solid circle.
        if (colors.colorList.size() > 1) {
            canvas.drawCircle(centerX, centerY, radius, nextPaint);
            canvas.clipPath(wedgePath);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);

        // The union with fullPath undoes the wedge clip, so the border ring is drawn whole.
        canvas.clipPath(fullPath, Region.Op.UNION);
        if (isSelected()) {
            canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
        }
    }

    /**
     * Ordered colors for one cell, plus the index of the one shown as main.
     */
    public static class Colors {
        List<Integer> colorList = new ArrayList<>();
        public int selectedIndex = 0;

        public Colors(int... colorResourceArray) {
            // An empty list is rejected because getSelectedColor and getNextIndex both assume at
            // least one entry. getNextIndex would divide by zero on an empty list.
            if (colorResourceArray.length == 0) {
                throw new IllegalArgumentException("Must contain at least one color");
            }

            for (int id : colorResourceArray) {
                colorList.add(id);
            }
        }

        public final int getSelectedColor() {
            return colorList.get(selectedIndex);
        }

        public final int getNextIndex() {
            // Wraps around: with 3 colors and selectedIndex 2, this gives (2 + 1) % 3 = 0.
            return (selectedIndex + 1) % colorList.size();
        }

    }
}
