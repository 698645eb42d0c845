/*
 * Receives a value from an Rx stream and hands it to the activity's setupCamera after casting it
 * to android.hardware.Camera.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$15
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$15(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$15(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // A non-Camera value throws ClassCastException before setupCamera runs; null is passed
        // through as null.
        this.activity.setupCamera((Camera)object);
    }
}
