/*
 * Forwards Throwables from an Rx stream to onCameraError on the captured activity, as an Action1
 * error handler.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$22
implements Action1 {
    /**
     * Fixed at construction through create; every callback reaches this same activity.
     */
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$22(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$22(cameraAddMomentsActivity);
    }

    /**
     * A non-Throwable argument fails the cast with ClassCastException.
     */
    @Override
    public final void call(Object object) {
        // Error path for switching; the Throwable goes to onCameraError.
        this.activity.onCameraError((Throwable)object);
    }
}
