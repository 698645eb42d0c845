/*
 * Camera-failure listener for CameraSurfaceView that reports each failure to one bound
 * CameraNewFragment through its reportCameraFailure.
 */
package com.dalviza.melribex.creation.camera;


final /* synthetic */ class CameraNewFragment$$Lambda$20 implements CameraSurfaceView.OnCameraFailedListener {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$20(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static CameraSurfaceView.OnCameraFailedListener lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$20(cameraNewFragment);
    }

    @Override
    public void onCameraFailed() {
        // No failure details travel with the call, since both onCameraFailed and
        // reportCameraFailure take no arguments.
        this.arg$1.reportCameraFailure();
    }
}
