package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

/**
 * Callable bound to one CameraNewFragment.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$17 implements Callable {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$17(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Callable lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$17(cameraNewFragment);
    }

    @Override
    public Object call() {
        // getCurrentMelribex runs on each call, not at creation, so the result reflects the
        // fragment's state at call time.
        return this.arg$1.getCurrentMelribex();
    }
}
