/*
 * Action that ignores the emitted value. Each arrival makes the captured activity run
 * loadFacebookAlbums.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$43 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$43(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$43(activity);
    }

    @Override
    public final void call(Object obj) {
        // The argument is never cast or read, so a value of any type, or null, triggers the load.
        this.activity.loadFacebookAlbums();
    }
}
