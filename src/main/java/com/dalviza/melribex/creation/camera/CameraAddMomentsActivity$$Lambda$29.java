/*
 * Implements Camera.ShutterCallback by forwarding the shutter moment to onShutter on the activity
 * given to create.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

final class CameraAddMomentsActivity$$Lambda$29
implements Camera.ShutterCallback {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$29(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Camera.ShutterCallback create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$29(cameraAddMomentsActivity);
    }

    @Override
    public final void onShutter() {
        // Android calls this as close as possible to the moment the sensor captures the image,
        // once per picture taken with this callback.
        this.activity.onShutter();
    }
}
