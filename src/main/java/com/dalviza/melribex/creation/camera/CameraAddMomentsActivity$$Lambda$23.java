/*
 * Wraps the activity's loadAlbums in a Callable so loading albums can start later, on the thread
 * of whatever invokes call.
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraAddMomentsActivity$$Lambda$23
implements Callable {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$23(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Callable create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$23(cameraAddMomentsActivity);
    }

    @Override
    public final Object call() {
        // The value from loadAlbums is returned untyped as Object.
        return this.activity.loadAlbums();
    }
}
