/*
 * Routes Throwables from an Rx stream to the activity's onCameraError, serving as an Action1 for
 * error notifications.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$16
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$16(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$16(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // The object must be a Throwable or null; anything else fails the cast here.
        this.activity.onCameraError((Throwable)object);
    }
}
