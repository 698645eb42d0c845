/*
 * Rx Action1 that keeps one fragment; each emitted value is discarded, and lambda$onViewCreated$4
 * is called with that fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$6 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$6(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * Each call builds a separate instance, so each instance holds only its own fragment
     * reference.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$6(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$onViewCreated$4(this.arg$1);
    }
}
