/*
 * Action that hands each emitted List, along with the activity captured at creation, to
 * onFacebookAlbumsLoaded.
 */
package com.dalviza.melribex.creation.camera;

import java.util.List;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$39 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$39(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$39(activity);
    }

    @Override
    public final void call(Object obj) {
        // The list is passed on as is. A value that is not a List throws ClassCastException, while
        // a null passes the cast.
        CameraAddMomentsActivity.onFacebookAlbumsLoaded(this.activity, (List) obj);
    }
}
