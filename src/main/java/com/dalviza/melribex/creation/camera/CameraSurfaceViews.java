/*
 * Returns the preview display orientation in degrees from the activity's current screen rotation
 * and the camera's sensor orientation, mirroring the result for a front-facing camera.
 */
package com.dalviza.melribex.creation.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraSurfaceViews
{
    public static int getDisplayOrientation(final Activity activity, final int cameraId) {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }
        // Example: a front camera with orientation 270 on an upright screen gives (360 - 270) %
        // 360 = 90. A back camera with orientation 90 and the screen at 90 gives (90 - 90 + 360) %
        // 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (degrees + cameraInfo.orientation) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }
}
