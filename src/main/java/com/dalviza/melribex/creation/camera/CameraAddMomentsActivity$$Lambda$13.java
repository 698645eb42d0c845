package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

final class CameraAddMomentsActivity$$Lambda$13
implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$13(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action0 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$13(cameraAddMomentsActivity);
    }

    @Override
    public final void call() {
        // No input and no result; the activity fixed at creation receives every updateMelribex
        // call, however often this runs.
        this.activity.updateMelribex();
    }
}
