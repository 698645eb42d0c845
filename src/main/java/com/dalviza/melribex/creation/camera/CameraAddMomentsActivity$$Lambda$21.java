package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$21
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$21(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$21(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // Casts the emitted value to Camera for setupCamera; a null camera passes the cast and
        // reaches the activity as null.
        this.activity.setupCamera((Camera)object);
    }
}
