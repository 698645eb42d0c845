package com.dalviza.melribex.fragment;

import com.dalviza.melribex.util.CameraController;

/**
 * Told by a CameraController when its camera has opened, so the screen can set the camera up
 * (orientation, picture size) before the preview runs.
 */
public interface PhotoBoothListener {
    void onCameraReady(CameraController cameraController);
}
