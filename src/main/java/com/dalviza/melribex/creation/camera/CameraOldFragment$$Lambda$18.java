/*
 * Defers CameraOldFragment.access$6700 on the captured fragment until call() runs, and returns its
 * result unchanged. Nothing runs at create(), so the work happens on whichever thread invokes
 * call().
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraOldFragment$$Lambda$18 implements Callable {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$18(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Callable create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$18(cameraOldFragment);
    }

    @Override
    public Object call() {
        return CameraOldFragment.access$6700(this.fragment);
    }
}
