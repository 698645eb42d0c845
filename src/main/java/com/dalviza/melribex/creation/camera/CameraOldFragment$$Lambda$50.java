package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$50 implements Action1 {
    private final CameraOldFragment arg$1;
    private final CreationMelribex arg$2;

    private CameraOldFragment$$Lambda$50(CameraOldFragment cameraOldFragment, CreationMelribex creationMelribex) {
        this.arg$1 = cameraOldFragment;
        this.arg$2 = creationMelribex;
    }

    public static Action1 lambdaFactory$(CameraOldFragment cameraOldFragment, CreationMelribex creationMelribex) {
        return new CameraOldFragment$$Lambda$50(cameraOldFragment, creationMelribex);
    }

    @Override
    public void call(Object obj) {
        // The fragment and melribex are fixed when the action is created, so this loadMoments
        // step uses that melribex regardless of what is emitted.
        CameraOldFragment.lambda$loadMoments$121(this.arg$1, this.arg$2);
    }
}
