/*
 * Rx Action1 that keeps one fragment; on each emission it ignores the value and calls
 * lambda$load$115 with that fragment.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$43 implements Action1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$43(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * The instance is new on each call, because the captured fragment can differ from caller to
     * caller.
     */
    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$43(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$load$115(this.arg$1);
    }
}
