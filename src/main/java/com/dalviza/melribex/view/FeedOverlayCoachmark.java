/*
 * Draws a dark veil over the whole view with one rounded transparent hole, set through
 * setCutoutRect, and moves its inflated bottom section up so it sits above that hole. The veil is
 * painted into an offscreen bitmap that onSizeChanged sizes to the view; each onDraw fills the
 * bitmap with the dim color and then clears the cutout area. Any touch-down reports a dismiss to
 * the listener. The cutout also feeds a relay that, paired with the bottom section's pre-draw
 * events, triggers the repositioning.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Rects;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;

import rx.Observable;

public class FeedOverlayCoachmark extends RelativeLayout {

    private Paint dimPaint = new Paint();

    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private Rect bounds = new Rect();
    private RectF cutoutRect = new RectF();
    private Paint cutoutPaint = new Paint();

    @Bind(R.id.bottom_section) View bottomSection;

    /**
     * Holds the latest cutout, so the combineLatest in init can pair it with later pre-draw
     * events.
     */
    private BehaviorRelay<Rect> cutoutRelay = BehaviorRelay.create();

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener dismissListener;

    public FeedOverlayCoachmark(Context context) {
        this(context, null);
    }

    public FeedOverlayCoachmark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedOverlayCoachmark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.overlay_coachmark_feed, this);
        // Must run before the subscription below, because that subscription uses bottomSection.
        ButterKnife.bind(this);

        // Reposition the bottom section above the cutout once both sources have emitted
        Observable.combineLatest(
                cutoutRelay.filter(Rects::isNotEmptyRect),
                RxView.preDraws(bottomSection, () -> true),
                (r, v) -> ( null )
        ).subscribe(OnlyNextObserver.create(v -> positionBottomSection()));

        // Clickable, so the overlay receives touches; setWillNotDraw(false) is needed because a
        // layout otherwise skips onDraw.
        setClickable(true);
        setFocusable(true);
        setWillNotDraw(false);

        // Alpha 228 of 255 gives a nearly opaque black veil.
        dimPaint.setARGB(228, 0, 0, 0);
        dimPaint.setStyle(Paint.Style.FILL);

        // CLEAR mode zeroes the pixels it covers whatever the paint color is, making the cutout
        // fully transparent in the mask.
        cutoutPaint.setColor(0x00000000);
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();

            // Both cases dismiss first. A touch-down inside the cutout returns false, leaving the
            // event unconsumed for the parent to route elsewhere; a touch-down outside is
            // consumed.
            boolean isOutside = !Rects.contains(new PointF(e.getX(), e.getY()), cutoutRect);

            return isOutside;
        }

        // All events other than touch-down are consumed.
        return true;
    }

    private void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        bounds.set(0, 0, w, h);
        // A new mask bitmap is made on each size change, so it always matches the view's
        // dimensions.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maskCanvas != null) {
            // Filling the whole mask first erases the previous frame's hole, so a moved cutout
            // leaves no old hole behind; the corner radius of 8 is in pixels.
            maskCanvas.drawRect(bounds, dimPaint);
            maskCanvas.drawRoundRect(cutoutRect, 8, 8, cutoutPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    public void setCutoutRect(Rect cutout) {
        cutoutRect.set(cutout);
        cutoutRelay.call(cutout);
    }

    private void positionBottomSection() {
        int[] location = new int[2];
        bottomSection.getLocationOnScreen(location);

        // How far the section's on-screen bottom reaches past the cutout's top, plus a 16dp gap.
        // Example: a section top at 1500 with height 300 and a cutout top at 1600 gives 200 plus
        // 16dp, so the section shifts up by that amount; a result of zero or less leaves it in
        // place.
        int locationY = (int)(location[1] + bottomSection.getHeight() - cutoutRect.top) + Graphics.dpToPx(16);

        if (locationY > 0)
            bottomSection.setTranslationY(-locationY);

    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
