/*
 * Turns raw touches on the camera screen into calls on a CameraSwipedListener. onTouch forwards
 * every event to an Android GestureDetector, which calls back into the inner listener. A down
 * press may first ask the activity to focus at the touch point, then always reports a swipe; a
 * fling reports a swipe only when it is a long, fast downward movement.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CameraGestureDetector implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private CameraAddMomentsActivity.CameraSwipedListener swipeListener;

    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        private SimpleGestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Focus is requested only while the listener's activity reports bottomSheet state 5;
            // in any other state the press just triggers onSwiped.
            CameraAddMomentsActivity.CameraSwipedListener listener = CameraGestureDetector.this.swipeListener;
            if (listener.activity.bottomSheet.getState() == 5) {
                listener.activity.focusAt(e.getX(), e.getY());
            }
            listener.onSwiped();
            // Returning true from onDown is what makes GestureDetector keep tracking the gesture,
            // so onFling can be called for it later.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float yDiff = e2.getY() - e1.getY();
                float xDiff = e2.getX() - e1.getX();
                // The axis with the larger travel decides the direction, and both distance and
                // velocity must exceed 100 on that axis.
                if (Math.abs(xDiff) > Math.abs(yDiff)) {
                    if (Math.abs(xDiff) <= 100.0f || Math.abs(velocityX) <= 100.0f) {
                        return false;
                    }
                    if (xDiff > 0.0f) {
                        return false;
                    }
                    return false;
                } else if (Math.abs(yDiff) <= 100.0f || Math.abs(velocityY) <= 100.0f) {
                    return false;
                } else {
                    // Only a downward fling notifies the listener: start y 200, end y 450, x
                    // change 30 and velocityY 800 pass every check and call onSwiped.
                    if (yDiff > 0.0f) {
                        CameraGestureDetector.this.swipeListener.onSwiped();
                        return false;
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public CameraGestureDetector(Context context, CameraAddMomentsActivity.CameraSwipedListener swipeListener) {
        this.gestureDetector = new GestureDetector(context, new SimpleGestureListener());
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned so the view knows whether the event was consumed.
        return this.gestureDetector.onTouchEvent(event);
    }
}
