/*
 * Stand-in for com.ss.android.medialib.presenter.CameraRotationInterface of the vendor media SDK
 * (no source or artifact here): told how many degrees the camera image is turned on screen.
 */
package com.ss.android.medialib.presenter;

public interface CameraRotationInterface {
    void onCameraRotationChanged(int rotation);
}
