/*
 * Action that hands each emitted MediaItem, with the captured activity, to the static
 * addCapturedPhoto.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$57 implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$57(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$57(activity);
    }

    @Override
    public final void call(Object obj) {
        // The cast lets null through, so addCapturedPhoto can receive null. A value of any other
        // type throws ClassCastException.
        CameraAddMomentsActivity.addCapturedPhoto(this.activity, (MediaItem) obj);
    }
}
