package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$24
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$24(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$24(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // Success path after a switch; the value must be a Camera or null, else the cast throws
        // before setupCamera runs.
        this.activity.setupCamera((Camera)object);
    }
}
