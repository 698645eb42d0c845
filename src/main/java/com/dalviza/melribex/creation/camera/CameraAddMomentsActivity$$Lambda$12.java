/*
 * Binds onBackPressed on one activity to an Rx Action0, letting a stream event act like the back
 * button.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

final class CameraAddMomentsActivity$$Lambda$12
implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$12(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action0 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$12(cameraAddMomentsActivity);
    }

    @Override
    public final void call() {
        // Takes no argument, so each invocation runs the back handling once.
        this.activity.onBackPressed();
    }
}
