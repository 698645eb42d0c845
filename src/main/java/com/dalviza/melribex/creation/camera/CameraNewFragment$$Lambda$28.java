package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

/**
 * Callable bound to one CameraNewFragment.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$28 implements Callable {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$28(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Callable lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$28(cameraNewFragment);
    }

    @Override
    public Object call() {
        // getCurrentMelribexForNavigation runs on every call, reading the fragment's state at
        // that moment.
        return this.arg$1.getCurrentMelribexForNavigation();
    }
}
