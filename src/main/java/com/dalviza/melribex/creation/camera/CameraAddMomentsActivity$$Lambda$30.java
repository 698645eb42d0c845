/*
 * Implements Camera.PictureCallback so the bytes of a captured picture go to saveJpeg on the bound
 * activity.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

final class CameraAddMomentsActivity$$Lambda$30
implements Camera.PictureCallback {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$30(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Camera.PictureCallback create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$30(cameraAddMomentsActivity);
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        // The Camera argument is dropped; saveJpeg receives the byte array exactly as Android
        // delivered it, with no copy made here.
        this.activity.saveJpeg(data);
    }
}
