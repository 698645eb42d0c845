/*
 * Produces a value lazily: call() returns whatever CameraOldFragment.access$7300 yields for the
 * captured fragment. Nothing is computed when create() builds this object.
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraOldFragment$$Lambda$26 implements Callable {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$26(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Callable create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$26(cameraOldFragment);
    }

    @Override
    public Object call() {
        return CameraOldFragment.access$7300(this.fragment);
    }
}
