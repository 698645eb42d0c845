/*
 * Supplies a Callable that opens the camera through the bound activity, so opening can be deferred
 * until something invokes call.
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraAddMomentsActivity$$Lambda$14
implements Callable {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$14(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Callable create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$14(cameraAddMomentsActivity);
    }

    @Override
    public final Object call() {
        // Whatever openCamera returns, or throws, passes straight to the caller unchanged.
        return this.activity.openCamera();
    }
}
