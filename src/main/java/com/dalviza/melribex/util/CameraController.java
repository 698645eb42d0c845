package com.dalviza.melribex.util;

import android.hardware.Camera;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.fragment.PhotoBoothListener;

import java.util.List;

/**
 * Opens and drives one device camera at a time for a capture screen. The screen (see
 * view/CameraView) shows the preview of {@link #camera}; the listener is told each time a camera
 * opens. When no camera can be opened, camera is null and errorMessage tells why.
 */
public class CameraController {
    private static final String TAG = "Fg/CameraController";

    public Camera camera;
    /** The index of the camera last opened, or -1 when none was. */
    public int cameraIndex = -1;
    public String errorMessage;
    private PhotoBoothListener listener;

    public final void attach(PhotoBoothListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the open camera and opens the camera with the given index; an index past the last
     * camera wraps to the first, so index + 1 switches to the next camera.
     */
    public final void open(int index) {
        release();
        final int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            errorMessage = "No camera found";
            return;
        }
        final int cameraId = ((index % count) + count) % count;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not open camera " + cameraId, e);
            camera = null;
            errorMessage = e.getMessage();
            return;
        }
        cameraIndex = cameraId;
        errorMessage = null;
        // Photos are taken upright for a portrait screen.
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        try {
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not set the photo rotation", e);
        }
        if (listener != null) {
            listener.onCameraReady(this);
        }
    }

    public final boolean isAvailable() {
        return camera != null;
    }

    /**
     * Starts the preview again, which stops after each photo.
     */
    public final void resumePreview() {
        camera.startPreview();
    }

    public final void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, null, jpeg);
    }

    /**
     * One of the Camera.Parameters FLASH_MODE_ values; a mode the camera lacks is ignored.
     */
    public final void setFlashMode(String flashMode) {
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = camera.getParameters();
        final List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The smallest size that covers width x height (in either orientation, the camera's sizes
     * being landscape), or the largest size when none does; null for no sizes.
     */
    public static Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        final int longSide = Math.max(width, height);
        final int shortSide = Math.min(width, height);
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            final long area = (long) size.width * size.height;
            if (largest == null || area > (long) largest.width * largest.height) {
                largest = size;
            }
            if (Math.max(size.width, size.height) >= longSide && Math.min(size.width, size.height) >= shortSide
                    && (best == null || area < (long) best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } finally {
                camera.release();
                camera = null;
            }
        }
    }
}
