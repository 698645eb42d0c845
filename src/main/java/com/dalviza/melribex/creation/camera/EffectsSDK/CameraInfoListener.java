/*
 * Handles the result of opening the other camera during a switch. On success it flips cameraFacing
 * and sends the new rotation and front flag to the presenter; on failure it sets cameraOpenFailed.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.hardware.Camera;

import com.ss.android.medialib.camera.CameraListener;

public class CameraInfoListener implements CameraListener {

    final CameraDisplay display;

    public CameraInfoListener(CameraDisplay display) {
        this.display = display;
    }

    @Override
    public void onOpenSuccess() {
        // cameraFacing changes only on success, so after a failed open it still names the previous
        // camera.
        this.display.cameraFacing = display.getOtherCameraId();
        boolean isFrontCam = this.display.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.display.presenter.setCameraInfo(display.rotation + 180 * (isFrontCam ? 1 : 0),
                isFrontCam ? 1 : 0);
        this.display.cameraOpenFailed = false;
    }

    @Override
    public void onOpenFail() {
        this.display.cameraOpenFailed = true;
    }
}
