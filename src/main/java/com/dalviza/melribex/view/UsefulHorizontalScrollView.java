/*
 * Horizontal scroller that caps fling speed at 4000 in either direction and passes each new
 * horizontal scroll offset to an optional listener. It also holds a settle runnable: once
 * something posts it, it checks the scroll position every 100 ms and calls the stop listener when
 * two checks see the same offset. lastScrollX is the state that the runnable shares with whoever
 * posts it.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class UsefulHorizontalScrollView extends HorizontalScrollView {

    /**
     * This is a callback listener that is invoked when the scroll view changes.
     */
    public interface OnScrollChangedListener {

        void onScrolled(int currentX);

    }

    /**
     * This is a callback listener that is invoked when the scroll view stops.
     */
    public interface OnScrollStoppedListener {

        void onScrollStopped();

    }

    private final int maxFlingVelocity = 4000;

    private final int settleDelayMs = 100;

    private OnScrollChangedListener scrollChangedListener;

    private OnScrollStoppedListener scrollStoppedListener;

    public UsefulHorizontalScrollView(Context context) {
        super(context);
        initSettleRunnable();
    }

    public UsefulHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettleRunnable();
    }

    public UsefulHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettleRunnable();
    }

    @Override
    public void fling(int velocityX) {
        // Caps the size but keeps the direction: -6000 becomes min(6000, 4000) * -1 = -4000, 2500
        // passes through unchanged, and 0 stays 0 because signum(0) is 0.
        velocityX = (int) (Math.min(Math.abs(velocityX), maxFlingVelocity) * Math.signum(velocityX));

        super.fling(velocityX);
    }

    @Override
    protected void onScrollChanged(final int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrolled(x);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        scrollChangedListener = onScrollChangedListener;
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener onScrollStoppedListener) {
        scrollStoppedListener = onScrollStoppedListener;
    }

    /**
     * Every constructor builds this runnable; it reposts itself on this view until the scroll
     * position stops changing.
     */
    public Runnable settleRunnable;
    public int lastScrollX = 0;

    private void initSettleRunnable() {
        settleRunnable = () -> {
            int newX = getScrollX();
            // A zero delta means the view has not moved since the previous check, or since
            // lastScrollX was last set, so the scroll counts as settled. Otherwise the new
            // position is stored and another check is scheduled.
            int deltaX = lastScrollX - newX;
            if (deltaX == 0) {
                if (scrollStoppedListener != null) {
                    scrollStoppedListener.onScrollStopped();
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(settleRunnable, settleDelayMs);
            }
        };
    }
}
