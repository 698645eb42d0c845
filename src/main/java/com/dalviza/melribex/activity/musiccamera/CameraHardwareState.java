package com.dalviza.melribex.activity.musiccamera;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Size;

/**
 * The back and front cameras found on the device, with the preview and video sizes chosen for
 * each, and which of them is in use. The back camera is the default.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraHardwareState {

    /** One camera: its id, chosen sizes and sensor orientation in degrees. */
    private static final class CameraInfo {
        final String id;
        final Size previewSize;
        final Size videoSize;
        final int sensorOrientation;

        CameraInfo(String id, Size previewSize, Size videoSize, int sensorOrientation) {
            this.id = id;
            this.previewSize = previewSize;
            this.videoSize = videoSize;
            this.sensorOrientation = sensorOrientation;
        }
    }

    private CameraInfo backCamera;
    private CameraInfo frontCamera;
    private CameraInfo selected;

    public void setBackCamera(String id, Size previewSize, Size videoSize, int sensorOrientation) {
        backCamera = new CameraInfo(id, previewSize, videoSize, sensorOrientation);
    }

    public void setFrontCamera(String id, Size previewSize, Size videoSize, int sensorOrientation) {
        frontCamera = new CameraInfo(id, previewSize, videoSize, sensorOrientation);
    }

    /**
     * Selects the back camera, or the front one when there is no back camera. A camera already
     * selected stays selected, with its sizes refreshed.
     */
    public void selectDefaultCamera() {
        if (selected != null && frontCamera != null && selected.id.equals(frontCamera.id)) {
            selected = frontCamera;
        } else {
            selected = backCamera != null ? backCamera : frontCamera;
        }
    }

    /**
     * Switches between the back and the front camera; with only one of them nothing changes.
     */
    public void switchCamera() {
        if (selected == backCamera && frontCamera != null) {
            selected = frontCamera;
        } else if (selected == frontCamera && backCamera != null) {
            selected = backCamera;
        }
    }

    public boolean hasCamera() {
        return selected != null;
    }

    public String getCameraId() {
        return selected.id;
    }

    public Size getPreviewSize() {
        return selected.previewSize;
    }

    public Size getVideoSize() {
        return selected.videoSize;
    }

    public int getSensorOrientation() {
        return selected.sensorOrientation;
    }
}
