package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

/**
 * Accepts an emitted value but discards it. Its arrival alone makes the activity run
 * updateMelribex.
 */
final class CameraAddMomentsActivity$$Lambda$7 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$7(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$7(activity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.updateMelribex();
    }
}
