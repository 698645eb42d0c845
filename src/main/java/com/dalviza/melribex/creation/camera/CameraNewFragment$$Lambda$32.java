/*
 * Lets a stream of Boolean values drive saveDraftMelribex on the fragment held in arg$1, which
 * stays fixed for this object's life.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;


/**
 * Consumer bound to one CameraNewFragment; each Boolean goes to saveDraftMelribex.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$32 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$32(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$32(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // A value of another type throws ClassCastException; a null Boolean reaches
        // saveDraftMelribex unchanged.
        this.arg$1.saveDraftMelribex((Boolean) obj);
    }
}
