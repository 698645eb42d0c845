/*
 * Draws a countdown as a pie wedge with its centre cut out and the remaining whole seconds written
 * in the middle. An ObjectAnimator drives the property "elapsedMilliseconds" from 0 to just past
 * the duration. TimerUpdateListener clamps each value and calls setElapsedMilliseconds, which
 * recomputes the text and invalidates, and TimerEndListener tells the CircularTimerListener when
 * the animation ends. onMeasure must run before drawing, since it fills in the centre, radius and
 * arc bounds that onDraw reads.
 */
package com.dalviza.melribex.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;

public class CircularTimerView extends View {
    private Paint textPaint;
    private Paint clearPaint;
    private Paint arcPaint;
    /**
     * Package-visible so TimerUpdateListener and TimerEndListener can reach it; it may be null,
     * and both check before calling it.
     */
    CircularTimerListener listener;
    public ObjectAnimator animator;

    private long elapsedMilliseconds = 0;
    /**
     * Whole seconds elapsed, truncated: 2999 ms gives 1, not 3.
     */
    private int elapsedSeconds;
    private int durationSeconds;
    /**
     * 3000 ms until setMax changes it; package-visible because TimerUpdateListener clamps against
     * it.
     */
    long durationMillis = 3000;
    private RectF arcBounds;
    private int centerX;
    private int centerY;
    private int radius;
    private Rect textBounds;
    private float textHeight;
    private float textWidth;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * durationSeconds minus elapsedSeconds as text: with 3000 ms and 1500 ms elapsed it is 3 - 1,
     * shown as "2".
     */
    private String remainingText;

    public CircularTimerView(Context context) {
        this(context, null);
    }

    public CircularTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 3000 / 1000 = 3; a duration that is not a whole number of seconds truncates, so 3500 ms
        // also shows 3.
        durationSeconds = (int) (durationMillis / 1000);
        remainingText = String.valueOf(durationSeconds);
        arcBounds = new RectF();
        textBounds = new Rect();

        int primaryColor;
        // The layout-editor preview gets white instead of reading the colour resource.
        if(isInEditMode()){

            primaryColor = Color.WHITE;

        }else{
            primaryColor = getResources().getColor(R.color.fg_color_circular_timer_view_primary);
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(primaryColor);
        // 16 times the display density, so the text is 16dp tall in pixels.
        textPaint.setTextSize(16 * getContext().getResources().getDisplayMetrics().density);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The red is never seen: DST_OUT erases the destination wherever this paint draws, which
        // cuts the centre out of the wedge.
        clearPaint.setColor(Color.RED);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(primaryColor);

        // The property name must match the setElapsedMilliseconds setter. The range runs 50 past
        // the duration, and TimerUpdateListener clamps the overshoot. The range and duration start
        // at the default 3000 ms; setMax updates them.
        animator = ObjectAnimator.ofInt(this, "elapsedMilliseconds", 0, (int)durationMillis + 50);
        animator.setDuration((int)durationMillis + 50);
    }

    public void setCircularTimerListener(CircularTimerListener listener) {
        this.listener = listener;
    }
    
    public void setMax(long max){
        durationMillis = max;
        durationSeconds = (int) (durationMillis / 1000);
        // Recomputed against the current elapsed seconds, so the text matches the new maximum
        // without waiting for the next update.
        remainingText = String.valueOf(durationSeconds - elapsedSeconds);
        animator.setIntValues(0, (int)durationMillis + 50);
        animator.setDuration((int)durationMillis + 50);
    }
    
    /**
     * TimerUpdateListener calls this with values clamped to durationMillis, so at the end the text
     * reads 0.
     */
    public void setElapsedMilliseconds(long elapsedMilliseconds){
        this.elapsedMilliseconds = elapsedMilliseconds;
        elapsedSeconds = (int) (elapsedMilliseconds / 1000);
        remainingText = String.valueOf(durationSeconds - elapsedSeconds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The share of the duration still left, in degrees: 750 of 3000 ms elapsed gives 360 - 90
        // = 270.
        int arcAngle = 360 - (int) (((float) elapsedMilliseconds / durationMillis) * 360f);

        // The bitmap is created at first draw and again whenever the view size changes. Nothing
        // is drawn while width or height is zero, since createBitmap would throw.
        if(getWidth() == 0 || getHeight() == 0){
            return;
        }
        if(bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()){
            // ARGB_8888 keeps an alpha channel, so the DST_OUT circle leaves transparent pixels
            // rather than black.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // Clear the canvas
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the arc
        bitmapCanvas.drawArc(arcBounds, 270, arcAngle, true, arcPaint);
        // Clear the inner circle
        bitmapCanvas.drawCircle(centerX, centerY, (float) (radius * 0.7), clearPaint);
        // Draw the bitmap we just created
        canvas.drawBitmap(bitmap, 0, 0, null);

        // Draw the text
        textPaint.getTextBounds(remainingText, 0, remainingText.length(), textBounds);
        // remainingText starts at the full duration in seconds until the first update.
        textWidth = textPaint.measureText(remainingText);
        textHeight = textBounds.height();
        // Centred horizontally by measured width; the baseline sits half the glyph height below
        // centre, so the digits look vertically centred.
        canvas.drawText(remainingText, centerX - textWidth / 2, centerY + textHeight / 2, textPaint);
        
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller side sets the radius, so the circle fits inside a view that is not square.
        final int minDimen = Math.min(getMeasuredWidth(), getMeasuredHeight());

        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        radius = minDimen / 2;

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public interface CircularTimerListener{
        public void onTimerFinished();
        public void onTimerTick();
    }

    /**
     * Runs the countdown from the start: the text and arc follow the animator, and the listener
     * hears each tick and the end.
     */
    public final void startCountdown() {
        // Old listeners are removed first so that repeated starts don't stack extra tick and
        // finish callbacks.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new TimerUpdateListener(this));
        animator.addListener(new TimerEndListener(this));
        animator.start();
    }

    public final void stopAnimation() {
        // Removing the general listeners before cancel keeps TimerEndListener from reporting a
        // finish; the update listener stays until the next startCountdown.
        animator.removeAllListeners();
        animator.cancel();
    }
}
