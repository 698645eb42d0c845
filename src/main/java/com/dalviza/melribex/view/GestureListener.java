/*
 * Forwards each touch event to the gesture detector when one is present and returns false so the
 * view's own touch handling still runs.
 */
package com.dalviza.melribex.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return false;
    }

}
