package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


final /* synthetic */ class CameraOldFragment$$Lambda$52 implements Consumer {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$52(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    public static Consumer lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$52(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        // A stream-library Consumer rather than an Rx action; it receives the melribex at call
        // time instead of capturing one.
        CameraOldFragment.lambda$loadMoments$123(this.arg$1, (CreationMelribex) obj);
    }
}
