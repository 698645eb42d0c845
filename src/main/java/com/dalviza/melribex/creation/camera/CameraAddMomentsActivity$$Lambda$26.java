/*
 * Feeds each value from an Rx stream into onCaptureResult on the bound activity without casting,
 * so any type reaches the activity.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$26
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$26(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$26(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // Unlike the casting adapters, the object is passed untouched, null included.
        this.activity.onCaptureResult(object);
    }
}
