/*
 * Draws a vertical fade over the layout's children: a top band fading from topColor to transparent
 * downward, and a bottom band fading from bottomColor to transparent upward. The attribute-reading
 * constructor fills in the heights and colors. onSizeChanged turns them and the view height into
 * two LinearGradient shaders, and dispatchDraw paints both bands after the children so they sit on
 * top.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalviza.melribex.R;

public class GradientRelativeLayout extends RelativeLayout {

    private LinearGradient topGradient;
    private LinearGradient bottomGradient;
    private int topHeight;
    private int bottomHeight;
    private int topColor;
    private int bottomColor;
    private Paint topPaint;
    private Paint bottomPaint;
    private Rect topRect;
    private Rect bottomRect;

    public GradientRelativeLayout(Context context) {
        this(context, null);
    }

    public GradientRelativeLayout (Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // Indexes 0 and 1 are band heights, tripled after reading, so a 20px attribute gives a
        // 60px band and an absent one uses the default 500, giving 1500. Indexes 2 and 3 are
        // colors that default to black.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientRelativeLayout);
        try {
            topHeight = typedArray.getDimensionPixelSize(0, 500) * 3;
            bottomHeight = typedArray.getDimensionPixelSize(1, 500) * 3;
            topColor = typedArray.getColor(2, Color.BLACK);
            bottomColor = typedArray.getColor(3, Color.BLACK);
        } finally {
            typedArray.recycle();
        }
    }

    public GradientRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Draw our own stuff for this view
        setWillNotDraw(false);

        topPaint = new Paint();
        bottomPaint = new Paint();

        topRect = new Rect();
        bottomRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The far end of each gradient is color 0, fully transparent, and CLAMP keeps it
        // transparent past the band. The bottom gradient starts at y=h, so it depends on the new
        // height and is rebuilt on every size change.
        topGradient = new LinearGradient(0, 0, 0, topHeight, topColor, 0, Shader.TileMode.CLAMP);
        bottomGradient = new LinearGradient(0, h, 0, h - bottomHeight, bottomColor, 0, Shader.TileMode.CLAMP);

        // Apply the gradient to the paint
        topPaint.setShader(topGradient);
        bottomPaint.setShader(bottomGradient);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bands overlay them instead of sitting behind them.
        super.dispatchDraw(canvas);

        // Both rects are recomputed from the current size on each draw. Band heights are not
        // clamped, so a band taller than the view covers all of it.
        topRect.set(0, 0, getWidth(), topHeight);
        bottomRect.set(0, getHeight() - bottomHeight, getWidth(), getHeight());

        canvas.drawRect(topRect, topPaint);
        canvas.drawRect(bottomRect, bottomPaint);
    }
}
