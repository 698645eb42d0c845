/*
 * Adapts the activity's setFlashMode to a two-argument Rx Action2.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action2;

final class CameraAddMomentsActivity$$Lambda$2
implements Action2 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$2(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action2 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$2(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object, Object object2) {
        // Only the second argument is used and must be a String or null; the first argument is
        // ignored, so callers may pass anything there.
        this.activity.setFlashMode((String)object2);
    }
}
