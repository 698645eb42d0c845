package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


final /* synthetic */ class CameraOldFragment$$Lambda$39 implements Function {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$39(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    public static Function lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$39(cameraOldFragment);
    }

    @Override
    public Object apply(Object obj) {
        // Maps a CreationMelribex through lookupMelribex on the captured fragment and returns
        // its result; a non-CreationMelribex argument throws ClassCastException.
        return CameraOldFragment.lookupMelribex(this.arg$1, (CreationMelribex) obj);
    }
}
