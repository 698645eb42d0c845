/*
 * Defers loadMoments on the bound activity behind a Callable, so the loading runs only when call
 * is invoked, on whichever thread invokes it.
 */
package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

final class CameraAddMomentsActivity$$Lambda$20
implements Callable {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$20(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Callable create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$20(cameraAddMomentsActivity);
    }

    @Override
    public final Object call() {
        // The result is returned as Object; callers must cast it to the type loadMoments yields.
        return this.activity.loadMoments();
    }
}
