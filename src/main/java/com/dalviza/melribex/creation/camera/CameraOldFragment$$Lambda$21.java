/*
 * Lets CameraSurfaceView report a camera failure to one CameraOldFragment through its
 * OnCameraFailedListener.
 */
package com.dalviza.melribex.creation.camera;

final class CameraOldFragment$$Lambda$21 implements CameraSurfaceView.OnCameraFailedListener {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$21(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static CameraSurfaceView.OnCameraFailedListener create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$21(cameraOldFragment);
    }

    @Override
    public void onCameraFailed() {
        // Calls handleCameraFailure directly on the fragment rather than through an access method.
        // No failure details are passed along.
        this.fragment.handleCameraFailure();
    }
}
