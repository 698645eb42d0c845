/*
 * No-argument action that finishes the activity captured at creation when it is called.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

final class CameraAddMomentsActivity$$Lambda$4 implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$4(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$4(activity);
    }

    @Override
    public final void call() {
        // This runs on whichever thread invokes call(), because the class does no thread switching
        // of its own.
        this.activity.finish();
    }
}
