/*
 * Owns one legacy android.hardware.Camera with its id and info, and tells registered listeners
 * after every open attempt. takePicture lets only one capture run at a time. The preview-size
 * helpers pick a supported size whose shorter side best covers a requested area. getPreviewSize,
 * takePicture, setFlashMode and startPreview return null or false, or do nothing, while no camera
 * is open, so callers check isOpen or the return values.
 */
package com.dalviza.melribex.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraHolder {
    public Camera camera;
    /**
     * -1 while no camera is open, including after a failed open.
     */
    public int cameraId = -1;
    /**
     * Holds the message of the last failed Camera.open; a later successful open does not reset it.
     */
    public String lastError = "";
    /**
     * Cleared when a capture starts and set again in the picture callback; volatile because that
     * reset happens in the camera callback rather than inside the synchronized method.
     */
    private volatile boolean pictureReady = true;
    /**
     * Becomes null after a failed open and is recreated on the next successful one.
     */
    public Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public List<OnCameraChangedListener> listeners = new ArrayList<OnCameraChangedListener>();

    public final void addListener(OnCameraChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns false without capturing while an earlier capture is still pending or no camera is
     * open. The user callback runs before the flag is reset, so a takePicture call made from
     * inside it returns false. If camera.takePicture throws, the flag is restored before
     * rethrowing so later captures aren't blocked.
     */
    public final synchronized boolean takePicture(Camera.ShutterCallback shutter, final Camera.PictureCallback pictureCallback) {
        if (pictureReady && camera != null) {
            pictureReady = false;
            try {
                camera.takePicture(shutter, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (pictureCallback != null) {
                            pictureCallback.onPictureTaken(data, camera);
                        }
                        pictureReady = true;
                    }
                });
            } catch (RuntimeException e) {
                pictureReady = true;
                throw e;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the supported preview size that best fits the given dimensions, or null if no camera is open.
     */
    public final Camera.Size getPreviewSize(int w, int h) {
        if (camera == null) return null;

        Camera.Parameters cameraParams = camera.getParameters();
        List<Camera.Size> sizes = cameraParams.getSupportedPreviewSizes();
        return findBestPreviewSize(sizes, w, h);
    }

    /**
     * Prefers the size whose shorter side is the smallest one still at least min(w, h). Example:
     * w=1080, h=1920 gives 1080; among 1280x720, 1920x1080 and 3840x2160 only the last two
     * qualify, with gaps 0 and 1080, so 1920x1080 wins. An empty list returns null.
     */
    public static Camera.Size findBestPreviewSize(List<Camera.Size> sizes, final int w, final int h) {
        int preferredRes = Math.min(w, h);
        int bestDiffPx = Integer.MAX_VALUE;
        int bestScore = Integer.MIN_VALUE;
        int bestRes = Integer.MIN_VALUE;
        Camera.Size bestSize = null;
        for (Camera.Size size : sizes) {
            int minRes = Math.min(size.width, size.height);
            int diffPx = Math.abs(preferredRes - minRes);
            if (minRes >= preferredRes) {
                if (diffPx < bestDiffPx) {
                    bestDiffPx = diffPx;
                    bestRes = minRes;
                    bestSize = size;
                }
            }
        }
        // Ties go to the later size because of >=; with a target of 1440 and sizes 1280x720 and
        // 1920x1080, 1920x1080 is returned.
        if (bestSize == null) {
            // if we couldn't find any resolution that is larger than "preferredRes", then just take the biggest one
            for (Camera.Size size : sizes) {
                int minRes = Math.min(size.width, size.height);
                if (minRes >= bestScore) {
                    bestScore = minRes;
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    public final boolean isOpen() {
        return camera != null;
    }

    /**
     * Set the flash mode
     *
     * @param flashMode one of the FLASH_MODE_*
     * @return true if successful
     * @see android.hardware.Camera.Parameters#setFlashMode(String)
     */
    public final boolean setFlashMode(String flashMode) {
        // Support is judged only by FLASH_MODE_ON being listed; when it isn't, the call returns
        // false for any mode, including off, and leaves the parameters untouched.
        if (camera == null) return false;

        boolean madeChanges = false;
        boolean supportsFlash = false;
        if (camera != null) {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                supportsFlash = true;
            }
            if (supportsFlash) {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(flashMode);
                camera.setParameters(params);
                madeChanges = true;
            }
        }
        return madeChanges;
    }

    public final void reopen() {
        openCamera(cameraId);
    }

    /**
     * Stops and releases the current camera first, so a failed open leaves no camera open at all.
     */
    public final void openCamera(int id) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Ids past the last camera fall back to 0; with two cameras, id 3 opens camera 0.
        if (id > Camera.getNumberOfCameras() - 1) {
            id = 0;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            lastError = e.getLocalizedMessage();
            camera = null;
        }

        if (camera == null) {
            cameraId = -1;
            cameraInfo = null;
        } else {
            // a previous failed open may have cleared the info
            if (cameraInfo == null) {
                cameraInfo = new Camera.CameraInfo();
            }
            Camera.getCameraInfo(id, cameraInfo);
            cameraId = id;
        }
        // Listeners hear about failed opens too, so they should check isOpen.
        for (OnCameraChangedListener listener : listeners) {
            listener.onCameraChanged(this);
        }
    }

    public final void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public interface OnCameraChangedListener {
        void onCameraChanged(CameraHolder cameraHolder);
    }
}
