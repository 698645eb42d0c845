/*
 * Draws three small bars whose heights rise and fall on separate sine waves. While the view is
 * attached, a 50 ms interval is filtered and delivered on the main thread to a callback bound to
 * this view, and detaching unsubscribes it. onDraw reads the clock itself, so the picture depends
 * on elapsed time rather than on how many ticks arrived. Bars get rounded ends on Lollipop and
 * later and square ends below that.
 */
package com.dalviza.melribex.creation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Graphics;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorOnBackpressureDrop;

public class AnimatedBarsView extends View {
    private static final int barHeight;
    private static final double[] frequencies;
    private static final int slotWidth;
    private static final int totalWidth;
    private RectF barRect;
    private Paint paint;
    private Subscription subscription;

    static {
        barHeight = Graphics.dpToPx(12);
        totalWidth = Graphics.dpToPx(15);
        frequencies = new double[]{7.932455d, 6.613282d, 9.212341d};
        // Splits the total width evenly into one slot per frequency, truncated by the int cast;
        // e.g. a totalWidth of 31 px gives 31 / 3 = 10.33, stored as 10.
        slotWidth = (int) (((float) totalWidth) / ((float) frequencies.length));
    }

    public AnimatedBarsView(Context context) {
        this(context, null);
    }

    public AnimatedBarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedBarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.barRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.paint = new Paint();
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        setBackgroundColor(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A second attach reuses a live subscription instead of starting another timer.
        if (this.subscription == null || this.subscription.isUnsubscribed()) {
            // Dropping on backpressure discards ticks the main thread has not yet taken, so a busy
            // UI skips them instead of queuing them.
            this.subscription = Observable.interval(50L, TimeUnit.MILLISECONDS).filter(AnimatedBarsView$$Lambda$1.lambdaFactory$(this)).lift(OperatorOnBackpressureDrop.instance()).observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create(AnimatedBarsView$$Lambda$2.lambdaFactory$(this)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Relies on an earlier attach having set subscription, because the field is null before
        // the first attach.
        this.subscription.unsubscribe();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        // Seconds since boot. All bars read the same clock, so their phases stay consistent from
        // one redraw to the next.
        double time = SystemClock.elapsedRealtime() * 0.001d;
        for (int i = 0; i < frequencies.length; i++) {
            // Maps the sine into 0..1; e.g. a sine of 0 gives 0.5.
            double value = (Math.sin(frequencies[i] * time) * 0.5d) + 0.5d;
            float barWidth = ((float) slotWidth) * 0.55f;
            // top is measured down from the view's top, so a larger value gives a shorter bar. For
            // example, value 0.5 puts top at 0.25 * 0.65 = 16.25% of barHeight, leaving 83.75% of
            // barHeight drawn. The bar never drops below 35% of barHeight.
            this.barRect.top = (float) ((value * value * ((double) barHeight)) * 0.6499999761581421d);
            this.barRect.bottom = (float) barHeight;
            // Each bar starts at its slot's left edge and fills 55% of the slot, leaving a gap
            // before the next bar.
            this.barRect.left = (float) (slotWidth * i);
            this.barRect.right = this.barRect.left + barWidth;
            // The float-coordinate drawRoundRect overload needs API 21, so older devices fall back
            // to drawRect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRect(this.barRect.left, this.barRect.top, this.barRect.right, this.barRect.bottom, this.paint);
            } else {
                canvas.drawRoundRect(this.barRect.left, this.barRect.top, this.barRect.right, this.barRect.bottom, barWidth * 0.5f, 0.5f * barWidth, this.paint);
            }
        }
    }

    /**
     * True only once the view has a nonzero laid-out height.
     */
    static Boolean access$4000(AnimatedBarsView view) {
        return view.getHeight() > 0;
    }
}
