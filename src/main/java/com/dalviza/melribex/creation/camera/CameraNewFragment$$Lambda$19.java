/*
 * Action1 bound to one CameraNewFragment that passes each emitted Throwable to its
 * setupPreviewNotificationState.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraNewFragment$$Lambda$19 implements Action1 {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$19(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Action1 lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$19(cameraNewFragment);
    }

    @Override
    public void call(Object obj) {
        // Only Throwable values fit the cast; a value of any other type throws ClassCastException
        // instead.
        this.arg$1.setupPreviewNotificationState((Throwable) obj);
    }
}
