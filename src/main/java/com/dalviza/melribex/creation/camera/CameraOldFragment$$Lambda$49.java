/*
 * Rx Action1 that keeps a fragment; each emission is ignored, and lambda$load$119 runs with that
 * fragment instead.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$49 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$49(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * Each call builds a new instance bound to the fragment it is given.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$49(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$load$119(this.arg$1);
    }
}
