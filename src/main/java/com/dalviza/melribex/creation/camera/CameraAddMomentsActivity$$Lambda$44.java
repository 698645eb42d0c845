/*
 * Error action that passes each Throwable, with the captured activity, to the static
 * onFacebookLoginError.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$44 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$44(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$44(activity);
    }

    @Override
    public final void call(Object obj) {
        // The cast accepts any Throwable subclass. A value that is not a Throwable throws
        // ClassCastException.
        CameraAddMomentsActivity.onFacebookLoginError(this.activity, (Throwable) obj);
    }
}
