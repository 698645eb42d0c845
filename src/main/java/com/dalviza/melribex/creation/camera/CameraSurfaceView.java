/*
 * Shows a Camera preview on a SurfaceView and configures the camera to fit the screen. The
 * constructor reads the sensor orientation for cameraId, applies parameters through
 * setupCameraValues, and registers this view as its own SurfaceHolder callback. setupCameraValues
 * picks preview and picture sizes through chooseOptimalSize, which also resizes this view, then
 * sets an fps range, focus mode, flash off and rotation. surfaceChanged stops the preview,
 * reapplies every parameter, restarts the preview and reports failure to OnCameraFailedListener.
 * useFlash is static, so all instances share one value.
 */
package com.dalviza.melribex.creation.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * When set, first is read as the screen height and second as the width. While it is null,
     * chooseOptimalSize uses the display metrics instead.
     */
    private Pair<Integer, Integer> screenSize;
    /**
     * Degrees passed to Parameters.setRotation. setupCameraValues reads it on every surface
     * change, and setCameraRotation replaces it.
     */
    int rotation;
    /**
     * Sensor orientation read once in the constructor for the constructor's cameraId.
     */
    private int cameraOrientation;
    int cameraId;
    private static boolean useFlash;
    private Camera camera;
    private SurfaceHolder holder;
    private OnCameraFailedListener failedListener;
    
    public CameraSurfaceView(final Activity activity, final int rotation, final int cameraId, final Camera camera, final OnCameraFailedListener failedListener) {
        super(activity);
        this.camera = camera;
        this.rotation = rotation;
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        this.cameraOrientation = cameraInfo.orientation;
        this.cameraId = cameraId;
        this.failedListener = failedListener;
        // Parameters are applied before the holder callback is registered. chooseOptimalSize,
        // called inside, already sets this view's layout params at this point.
        this.setupCameraValues();
        (this.holder = this.getHolder()).addCallback(this);
        this.holder.setType(0);
    }
    
    private void setupCameraValues() {
        if (this.camera != null) {
            final Camera.Parameters parameters = this.camera.getParameters();
            final android.hardware.Camera.Size previewSize = this.chooseOptimalSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            final List<android.hardware.Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            android.hardware.Camera.Size pictureSize;
            // Reusing the preview size keeps stills at the preview's aspect ratio. Otherwise the
            // picture size is chosen by the same rule, and that second chooseOptimalSize call
            // resets this view's layout params from the picture size.
            if (supportedPictureSizes.contains(previewSize)) {
                pictureSize = previewSize;
            }
            else {
                pictureSize = this.chooseOptimalSize(supportedPictureSizes);
            }
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            final List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
            // prefer a range topping out at 30 fps, with the lowest minimum among those
            int[] bestRange = supportedPreviewFpsRange.get(0);
            // Range values are fps times 1000. Example: with [15000,15000], [7000,30000],
            // [15000,30000], the first is replaced by [7000,30000], and [15000,30000] is then
            // skipped because its minimum is higher. If no range has a 30000 maximum, element 0
            // stays. On equal minimums the later range wins.
            for (int count = supportedPreviewFpsRange.size(), i = 1; i < count; ++i) {
                final int[] range = supportedPreviewFpsRange.get(i);
                if (range[1] != 30000) {
                    continue;
                }
                if (bestRange[1] == 30000 && range[0] > bestRange[0]) {
                    continue;
                }
                bestRange = range;
            }
            new StringBuilder("Framerate Min: ").append(bestRange[0]).append(" Max: ").append(bestRange[1]);
            parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
            // If neither continuous mode is supported, the focus mode is left as the camera
            // reported it.
            if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture");
            }
            else if (parameters.getSupportedFocusModes().contains("continuous-video")) {
                parameters.setFocusMode("continuous-video");
            }
            parameters.setFlashMode("off");
            int rotation = this.rotation;
            // For camera id 1 the rotation is mirrored, so 90 becomes 270 and 270 becomes 90,
            // while 0 stays 0.
            if (this.cameraId == 1) {
                rotation = ((rotation != 0) ? (360 - rotation) : 0);
            }
            parameters.setRotation(rotation);
            this.camera.setParameters(parameters);
            this.camera.enableShutterSound(true);
        }
    }
    
    /**
     * A candidate passes if its width-over-height ratio is within 0.2 of the screen's
     * long-over-short ratio and its relative size is at most 1.5. Among passing candidates, the
     * one whose height is nearest the screen width wins, and strict < keeps the earlier one on a
     * tie. Example: on a 1080x1920 portrait screen, 1920x1080 (ratio 1.778, relative 1.0, distance
     * 0) beats 1280x720 (distance 360).
     */
    private android.hardware.Camera.Size chooseOptimalSize(final List<android.hardware.Camera.Size> list) {
        int width;
        int height;
        if (this.screenSize == null) {
            final DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        else {
            height = this.screenSize.first;
            width = this.screenSize.second;
        }
        android.hardware.Camera.Size size = null;
        // Long over short makes screenRatio the same for portrait and landscape. sizeRatio is
        // width over height, so it matches only for sizes wider than tall.
        final float screenRatio = Math.max(height, width) / (float)Math.min(height, width);
        float bestDiff = Float.MAX_VALUE;
        for (final android.hardware.Camera.Size candidate : list) {
            final float sizeRatio = candidate.width / (float)candidate.height;
            float relativeSize;
            if (height > width) {
                relativeSize = candidate.width / (float)height;
            }
            else {
                relativeSize = candidate.height / (float)width;
            }
            if (Math.abs(sizeRatio - screenRatio) > 0.2 || relativeSize > 1.5) {
                continue;
            }
            android.hardware.Camera.Size chosen;
            if (Math.abs(candidate.height - width) < bestDiff) {
                chosen = candidate;
                bestDiff = Math.abs(candidate.height - width);
            }
            else {
                chosen = size;
            }
            size = chosen;
        }
        // When no candidate passes the filters, the size whose height is nearest the screen width
        // is used regardless of ratio.
        if (size == null) {
            float closestDiff = Float.MAX_VALUE;
            android.hardware.Camera.Size closest;
            for (final android.hardware.Camera.Size candidate : list) {
                if (Math.abs(candidate.height - width) < closestDiff) {
                    closestDiff = Math.abs(candidate.height - width);
                    closest = candidate;
                }
                else {
                    closest = size;
                }
                size = closest;
            }
        }
        // The scale makes the preview's long side cover the screen. With only 1280x720 on a
        // 1080x1920 portrait screen, scale is 1920/1280 = 1.5.
        float scale;
        if (height > width) {
            scale = height / (float)size.width;
        }
        else {
            scale = width / (float)size.height;
        }
        // A scale below 1 is raised to 1, so a preview larger than the screen keeps its own pixel
        // size and extends past the screen instead of shrinking.
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        // Width comes from size.height and height from size.width, turning the wide camera size
        // into a tall view. In the example above the view becomes 720*1.5 = 1080 by 1.5*1280 =
        // 1920.
        this.setLayoutParams(LayoutParamsBuilder.newFrameParams().width((int)(size.height * scale)).height((int)(scale * size.width)).params);
        new StringBuilder("Optimal size width: ").append(size.height).append("height: %d").append(size.width);
        return size;
    }
    
    /**
     * Camera id 1 mirrors degrees. Any other id offsets degrees by the sensor orientation.
     * Example: orientation 270 and degrees 0 give (360 - 180) % 360 = 180, while orientation 90
     * gives back degrees unchanged. The result is applied at once and stored, so the next
     * setupCameraValues reads it again.
     */
    public void setCameraRotation(final int degrees) {
        int rotation = degrees;
        if (this.cameraId == 1) {
            rotation = ((degrees != 0) ? (360 - degrees) : 0);
        }
        else {
            rotation = (360 - (this.cameraOrientation - 90 - degrees)) % 360;
        }
        this.rotation = rotation;
        final Camera.Parameters parameters = this.camera.getParameters();
        parameters.setRotation(this.rotation);
        this.camera.setParameters(parameters);
    }
    
    /**
     * Only the id changes here. cameraOrientation keeps the constructor camera's value, and
     * nothing is reapplied until setupCameraValues runs.
     */
    public void setCameraId(final int cameraId) {
        this.cameraId = cameraId;
    }
    
    public static boolean getUseFlash() {
        return CameraSurfaceView.useFlash;
    }
    
    /**
     * Writes the static field, so calling this on any instance changes what getUseFlash returns
     * for all of them.
     */
    public void setUseFlash(final boolean useFlash) {
        CameraSurfaceView.useFlash = useFlash;
    }
    
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        try {
            this.camera.setPreviewDisplay(surfaceHolder);
        }
        catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        // Returns early while the holder has no surface yet.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        // Any exception from stopping the preview is ignored, so the reconfiguration below still
        // runs.
        try {
            this.camera.stopPreview();
        }
        catch (Exception ignored) {}
        // Parameters are reapplied before the preview restarts. A failure in setup, attach or
        // start reaches failedListener only if one was given.
        try {
            this.setupCameraValues();
            this.camera.setPreviewDisplay(surfaceHolder);
            this.camera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("Camera failed: ").append(e.getMessage());
            if (this.failedListener != null) {
                this.failedListener.onCameraFailed();
            }
        }
    }
    
    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
    }
    
    static {
        CameraSurfaceView.useFlash = false;
    }
    
    public interface OnCameraFailedListener
    {
        void onCameraFailed();
    }
}
