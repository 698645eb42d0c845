/*
 * Draws a filled circle and a circular outline behind a TextView's text. The colors and stroke
 * width come from XML attributes or from the setters. They default to transparent and zero width,
 * so nothing extra is drawn until one is set.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class CircleTextView extends TextView {
    final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);

        // Attribute indices: stroke color, stroke width, fill color
        final TypedArray styles = getContext().obtainStyledAttributes(attrs, R.styleable.CircleTextView, defStyleAttr,0);
        strokePaint.setStrokeWidth(styles.getDimension(R.styleable.CircleTextView_circleTextB_strokeWidth,0));
        strokePaint.setColor(styles.getColor(R.styleable.CircleTextView_circleTextA_strokeColor,Color.TRANSPARENT));
        fillPaint.setColor(styles.getColor(R.styleable.CircleTextView_circleTextC_fillColor,Color.TRANSPARENT));
        styles.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height is constrained like the
        // width, and an exact width also fixes the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawn before super.onDraw so the text appears on top; a transparent paint skips the
        // draw.
        if (fillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, fillPaint);
        }
        if (strokePaint.getStrokeWidth() > 0 && strokePaint.getColor() != Color.TRANSPARENT) {
            // The stroke straddles its path, so the radius is shrunk by half the stroke width to
            // keep it inside the view. A width of 100 with a stroke of 4 gives radius 48 and an
            // outer edge at 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - strokePaint.getStrokeWidth()) / 2f, strokePaint);
        }
        super.onDraw(canvas);
    }

    /**
     * The setters do not invalidate, so a change shows only on the next redraw.
     */
    public void setBorderSize(float size) {
        strokePaint.setStrokeWidth(size);
    }

    public void setBorderColor(int color) {
        strokePaint.setColor(color);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

}
