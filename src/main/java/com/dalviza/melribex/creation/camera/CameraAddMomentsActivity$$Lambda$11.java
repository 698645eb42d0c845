/*
 * Exposes collapseToAlbums as an Rx Action1 bound to one activity instance, so any emitted event
 * triggers the collapse.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$11
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$11(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$11(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // The argument is ignored; every call collapses regardless of the value received.
        this.activity.collapseToAlbums();
    }
}
