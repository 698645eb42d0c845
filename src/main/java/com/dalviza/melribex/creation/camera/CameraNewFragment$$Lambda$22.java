package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer bound to one CameraNewFragment that hands each CreationMelribex to onVideoSaved.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$22 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$22(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$22(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // Input that is not a CreationMelribex throws ClassCastException.
        this.arg$1.onVideoSaved((CreationMelribex) obj);
    }
}
