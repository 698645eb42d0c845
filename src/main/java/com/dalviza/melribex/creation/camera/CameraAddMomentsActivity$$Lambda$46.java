package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

/**
 * No-argument action that reruns updateMelribex. Lambda$7 does the same when it is triggered by
 * an emitted value.
 */
final class CameraAddMomentsActivity$$Lambda$46 implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$46(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$46(activity);
    }

    @Override
    public final void call() {
        this.activity.updateMelribex();
    }
}
