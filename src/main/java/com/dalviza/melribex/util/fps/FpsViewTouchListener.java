/*
 * Lets the user drag a view that lives in its own window. Every touch is first fed to the gesture
 * detector, then down and move events change the shared layout params in place and send them back
 * through the window manager.
 */
package com.dalviza.melribex.util.fps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FpsViewTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private WindowManager.LayoutParams layoutParams;
    private float touchedX;
    private float touchedY;
    private int viewX;
    private int viewY;
    private WindowManager windowManager;

    FpsViewTouchListener(GestureDetector detector, WindowManager manager, WindowManager.LayoutParams params) {
        this.gestureDetector = detector;
        this.windowManager = manager;
        this.layoutParams = params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN the window position and the finger position are recorded as the
                // drag origin.
                this.viewX = this.layoutParams.x;
                this.viewY = this.layoutParams.y;
                this.touchedX = event.getRawX();
                this.touchedY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's offset is subtracted from the start position; for example, from x
                // 100, touched at raw x 300 and moved to 340, x becomes 100 - 40 = 60.
                this.layoutParams.x = this.viewX - ((int) (event.getRawX() - this.touchedX));
                this.layoutParams.y = this.viewY - ((int) (event.getRawY() - this.touchedY));
                this.windowManager.updateViewLayout(v, this.layoutParams);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this listener.
        return false;
    }
}
