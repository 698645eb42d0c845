/*
 * A square badge that shows a white filled circle with the selected brush icon scaled on top of
 * it. onMeasure forces the height to equal the measured width and publishes that width on
 * measuredWidthRelay on every pass. onSizeChanged derives the centre, radius and icon target from
 * the final size, and setSelectedIcon decodes the bitmap and records its full bounds. onDraw
 * always paints the circle, but draws the icon only once an icon is set and both rects pass
 * Rects.isNotEmptyRect.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Rects;
import com.jakewharton.rxrelay.PublishRelay;

public class DrawingToolsActiveBrushView extends View {

    /**
     * 8dp, converted to pixels once when the class loads; it is both the gap between the circle
     * and the view edge and the inset of the icon.
     */
    private static final int strokePadding = Graphics.dpToPx(8);
    PublishRelay<Integer> measuredWidthRelay = PublishRelay.create();
    private Rect iconSrcRect;
    private Rect iconDstRect;
    private Bitmap selectedIcon;
    private Paint circlePaint = new Paint();
    private float centerX, centerY;
    private float radius;

    public DrawingToolsActiveBrushView(Context context) {
        this(context, null);
    }

    public DrawingToolsActiveBrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingToolsActiveBrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public DrawingToolsActiveBrushView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taking the height from the width makes the view square whatever height the parent
        // offered; the relay fires on every measure pass, which can happen more than once per
        // layout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        measuredWidthRelay.call(getMeasuredWidth());
    }

    public void setSelectedIcon(int newIcon) {
        // The whole decoded bitmap becomes the source rect, so the icon is scaled as a whole into
        // iconDstRect.
        selectedIcon = BitmapFactory.decodeResource(getContext().getResources(), newIcon);
        iconSrcRect = new Rect(0, 0, selectedIcon.getWidth(), selectedIcon.getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Example: a 200x200 view with strokePadding 24 gives centre (100, 100), radius 76 and an
        // icon target from (24, 24) to (176, 176).
        radius = Math.min(centerX, centerY) - strokePadding;
        iconDstRect = new Rect(strokePadding, strokePadding, w - strokePadding, h - strokePadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (selectedIcon != null && Rects.isNotEmptyRect(iconSrcRect) && Rects.isNotEmptyRect(iconDstRect)) {
            canvas.drawBitmap(selectedIcon, iconSrcRect, iconDstRect, null);
        }
    }
}
