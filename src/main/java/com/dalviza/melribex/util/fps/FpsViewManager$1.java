/*
 * Gesture listener for the FPS overlay: a double tap hides the manager's view and calls stop on
 * its debug monitor.
 */
package com.dalviza.melribex.util.fps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class FpsViewManager$1 extends GestureDetector.SimpleOnGestureListener {
    final FpsViewManager manager;

    FpsViewManager$1(FpsViewManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.manager.view.setVisibility(View.GONE);
        this.manager.monitor.stop();
        // The superclass result is returned, so the tap is not reported as handled here.
        return super.onDoubleTap(e);
    }
}
