package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$25
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$25(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$25(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // Routes to onCameraSwitchedError, not onCameraSwitchError; keep the two distinct when
        // changing which error handler is attached.
        this.activity.onCameraSwitchedError((Throwable)object);
    }
}
