package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$54 implements Action1 {
    private final CameraOldFragment arg$1;
    private final CreationMelribex arg$2;

    private CameraOldFragment$$Lambda$54(CameraOldFragment cameraOldFragment, CreationMelribex creationMelribex) {
        this.arg$1 = cameraOldFragment;
        this.arg$2 = creationMelribex;
    }

    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment, CreationMelribex creationMelribex) {
        return new CameraOldFragment$$Lambda$54(cameraOldFragment, creationMelribex);
    }

    @Override
    public void call(Object obj) {
        // Same captures as the other loadMoments action but runs a different step; both use the
        // fragment and melribex fixed at creation and ignore the emission.
        CameraOldFragment.lambda$loadMoments$125(this.arg$1, this.arg$2);
    }
}
