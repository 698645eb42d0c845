/*
 * Routes touches on whatever view this listener is attached to into CameraOldFragment.access$6900.
 * Only the MotionEvent is passed; the touched View is dropped.
 */
package com.dalviza.melribex.creation.camera;

import android.view.MotionEvent;
import android.view.View;

final class CameraOldFragment$$Lambda$22 implements View.OnTouchListener {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$22(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static View.OnTouchListener create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$22(cameraOldFragment);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The boolean goes back to Android unchanged. A true value marks the touch as consumed, so
        // later handlers do not receive it.
        return CameraOldFragment.access$6900(this.fragment, motionEvent);
    }
}
