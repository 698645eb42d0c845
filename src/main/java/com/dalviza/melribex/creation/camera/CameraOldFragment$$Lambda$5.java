/*
 * Rx Action1 bound to one fragment; whatever value is emitted, it runs lambda$onViewCreated$3 with
 * that fragment and discards the value.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$5 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$5(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * A new instance is built on each call, so the instance holds only the fragment passed here.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$5(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$onViewCreated$3(this.arg$1);
    }
}
