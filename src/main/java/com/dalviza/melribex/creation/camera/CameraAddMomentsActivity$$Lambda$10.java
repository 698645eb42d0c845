/*
 * Wraps the activity's releaseCamera as an Rx Action1 so it can sit in a subscription chain; the
 * emitted value plays no part.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$10
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$10(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$10(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // The incoming object is dropped, so any type or null is accepted.
        this.activity.releaseCamera();
    }
}
