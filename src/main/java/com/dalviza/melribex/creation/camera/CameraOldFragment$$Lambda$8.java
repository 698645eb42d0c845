/*
 * Rx Action1 that holds a fragment and, on each emission, disregards the value and runs
 * lambda$onViewCreated$6 with that fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$8 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$8(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * A fresh instance comes back from each call, bound to the fragment passed in.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$8(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$onViewCreated$6(this.arg$1);
    }
}
