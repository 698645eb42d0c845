package com.dalviza.melribex.creation.camera;

final class CameraAddMomentsActivity$$Lambda$28
implements CameraSurfaceView.OnCameraFailedListener {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$28(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static CameraSurfaceView.OnCameraFailedListener create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$28(cameraAddMomentsActivity);
    }

    @Override
    public final void onCameraFailed() {
        // Forwards the surface view's failure notice without details; onPreviewFailed on the
        // activity receives no cause or error object.
        this.activity.onPreviewFailed();
    }
}
