/*
 * No-argument action that makes the captured activity handle a back press through onBackPressed.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action0;

final class CameraAddMomentsActivity$$Lambda$45 implements Action0 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$45(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$45(activity);
    }

    @Override
    public final void call() {
        // The activity's own onBackPressed decides what happens. This class only forwards the
        // call.
        this.activity.onBackPressed();
    }
}
