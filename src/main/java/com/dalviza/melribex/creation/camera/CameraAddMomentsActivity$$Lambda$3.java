/*
 * Binds the activity's resetCamera to an Rx Action0, so a stream event resets the camera.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

final class CameraAddMomentsActivity$$Lambda$3
implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$3(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action0 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$3(cameraAddMomentsActivity);
    }

    @Override
    public final void call() {
        // No argument is involved; each call resets once on the activity captured at creation.
        this.activity.resetCamera();
    }
}
