/*
 * Action1 bound to one CameraNewFragment that hands each emitted Camera to its
 * cleanUpCameraAfterNavigatingAway.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;


import rx.functions.Action1;

final /* synthetic */ class CameraNewFragment$$Lambda$29 implements Action1 {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$29(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Action1 lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$29(cameraNewFragment);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Camera throws ClassCastException before the fragment method runs;
        // null passes through as is.
        this.arg$1.cleanUpCameraAfterNavigatingAway((Camera) obj);
    }
}
