/*
 * Touch listener bound to one CameraNewFragment that routes each MotionEvent to the fragment's
 * static lambda$onViewCreated$39.
 */
package com.dalviza.melribex.creation.camera;

import android.view.MotionEvent;
import android.view.View;


final /* synthetic */ class CameraNewFragment$$Lambda$21 implements View.OnTouchListener {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$21(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static View.OnTouchListener lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$21(cameraNewFragment);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The boolean is returned unchanged, so that method decides whether Android treats the
        // touch as consumed; the touched View is not passed on.
        return CameraNewFragment.lambda$onViewCreated$39(this.arg$1, motionEvent);
    }
}
