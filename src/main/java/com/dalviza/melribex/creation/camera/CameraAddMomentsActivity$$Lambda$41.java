/*
 * Action that passes each emitted List, with the activity, to onAlbumsLoaded. Lambda$39 does the
 * same for onFacebookAlbumsLoaded.
 */
package com.dalviza.melribex.creation.camera;

import java.util.List;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$41 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$41(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$41(activity);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a List throws ClassCastException at the cast.
        CameraAddMomentsActivity.onAlbumsLoaded(this.activity, (List) obj);
    }
}
