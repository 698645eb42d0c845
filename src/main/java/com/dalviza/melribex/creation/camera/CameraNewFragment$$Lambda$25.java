package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

/**
 * Callable bound to one CameraNewFragment.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$25 implements Callable {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$25(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Callable lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$25(cameraNewFragment);
    }

    @Override
    public Object call() {
        // getCurrentMelribexForReview runs on each call, so the value is read at call time, not
        // at creation.
        return this.arg$1.getCurrentMelribexForReview();
    }
}
