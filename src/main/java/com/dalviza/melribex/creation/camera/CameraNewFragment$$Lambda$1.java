/*
 * Adapts one CameraNewFragment to RxJava's Action1, so that each emitted value, whatever it is,
 * triggers that fragment's fadeOutViews.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraNewFragment$$Lambda$1 implements Action1 {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$1(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Action1 lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$1(cameraNewFragment);
    }

    @Override
    public void call(Object obj) {
        // The emitted value is never read, so null or a value of any type still leads to this
        // call.
        this.arg$1.fadeOutViews();
    }
}
