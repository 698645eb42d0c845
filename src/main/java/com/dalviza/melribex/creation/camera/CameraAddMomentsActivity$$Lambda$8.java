/*
 * Action that discards the emitted value. Its arrival makes the static handleDestroy run for the
 * captured activity.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$8 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$8(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$8(activity);
    }

    @Override
    public final void call(Object obj) {
        // The argument is never read, so any value, including null, triggers handleDestroy.
        CameraAddMomentsActivity.handleDestroy(this.activity);
    }
}
