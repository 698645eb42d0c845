/*
 * Wraps one CameraNewFragment as an Action1 whose every invocation calls resetRecordButton on that
 * same fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraNewFragment$$Lambda$2 implements Action1 {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$2(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Action1 lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$2(cameraNewFragment);
    }

    @Override
    public void call(Object obj) {
        // obj is ignored, so each emission, null included, reaches resetRecordButton without any
        // check on its type.
        this.arg$1.resetRecordButton();
    }
}
