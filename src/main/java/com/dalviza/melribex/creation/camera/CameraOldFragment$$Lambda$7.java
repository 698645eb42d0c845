/*
 * Rx Action1 bound to a fragment; it ignores whatever is emitted and invokes
 * lambda$onViewCreated$5 with the stored fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$7 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$7(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * Each call makes a new instance that holds the fragment given to it.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$7(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$onViewCreated$5(this.arg$1);
    }
}
