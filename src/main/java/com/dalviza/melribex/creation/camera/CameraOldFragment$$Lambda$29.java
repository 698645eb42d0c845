/*
 * Holds one fragment and, each time call() runs, returns the result of
 * CameraOldFragment.access$7400 for it. The call happens on the invoking thread, not at create().
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraOldFragment$$Lambda$29 implements Callable {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$29(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Callable create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$29(cameraOldFragment);
    }

    @Override
    public Object call() {
        return CameraOldFragment.access$7400(this.fragment);
    }
}
