/*
 * Action1 bound to one CameraNewFragment that passes each emitted Camera to that fragment's
 * instance method lambda$navigateToReview$34.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;


import rx.functions.Action1;

final /* synthetic */ class CameraNewFragment$$Lambda$26 implements Action1 {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$26(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Action1 lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$26(cameraNewFragment);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Camera throws ClassCastException; the call goes to the bound
        // instance, not to a static helper.
        this.arg$1.lambda$navigateToReview$34((Camera) obj);
    }
}
