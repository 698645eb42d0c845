/*
 * Rx Action1 bound to one fragment; each emitted value is ignored, and lambda$onViewCreated$2 runs
 * with that fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$4 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$4(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * Each call builds a new instance, because every instance keeps its own fragment reference.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$4(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$onViewCreated$2(this.arg$1);
    }
}
