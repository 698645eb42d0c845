/*
 * ViewPager that stops taking over a gesture once a long press has been seen. A GestureDetector
 * sets a shared flag on long press. The detector is fed from onInterceptTouchEvent, and also from
 * onTouch when this pager is registered as a touch listener. While the flag is set, interception
 * is refused, and the next ACTION_UP clears it.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MelribexViewPager extends ViewPager implements View.OnTouchListener {

    /**
     * Set only by the detector's long-press callback and cleared only on ACTION_UP; while true,
     * onInterceptTouchEvent returns false.
     */
    private boolean longPressed;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            longPressed = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed to either constructor.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);


    public MelribexViewPager(@NonNull Context context) {
        super(context);
    }

    public MelribexViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The flag is cleared before the return below, so the ACTION_UP that ends a long press is
        // itself offered to the superclass interception again.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            longPressed = false;
        }
        // While a long press is in progress the pager does not take over the gesture
        return !longPressed && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Feeds the same detector so long presses on views using this listener also set the flag;
        // returning false leaves the event unconsumed.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }
}
