/*
 * Wraps finishCapture on the bound activity as a Runnable, so it can be posted to a handler or
 * executor and run later.
 */
package com.dalviza.melribex.creation.camera;

final class CameraAddMomentsActivity$$Lambda$31
implements Runnable {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$31(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Runnable create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$31(cameraAddMomentsActivity);
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes the Runnable; nothing here switches threads.
        this.activity.finishCapture();
    }
}
