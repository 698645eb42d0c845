/*
 * Rx Action1 that holds a fragment, casts each emission to Float and passes the fragment and that
 * value to lambda$onViewCreated$8.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$9 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$9(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$9(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // An emission that is not a Float throws ClassCastException; a null emission passes the
        // cast unchanged.
        CameraOldFragment.lambda$onViewCreated$8(this.arg$1, (Float) obj);
    }
}
