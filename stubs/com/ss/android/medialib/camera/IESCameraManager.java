/*
 * Stand-in for com.ss.android.medialib.camera.IESCameraManager of the vendor media SDK (no source
 * or artifact here). It drives the device camera with android.hardware.Camera: opens the front
 * or back camera, previews it straight on the attached surface (the vendor SDK fed the frames
 * to its native effects engine instead), and reports the preview size and the image rotation.
 */
package com.ss.android.medialib.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.ss.android.medialib.presenter.CameraPreviewSizeInterface;
import com.ss.android.medialib.presenter.CameraRotationInterface;
import com.ss.android.medialib.presenter.MediaProcessPresenter;

import java.io.IOException;
import java.util.List;

public final class IESCameraManager {
    private static final String TAG = "IESCameraManager";
    private static IESCameraManager instance;

    private Context context;
    private Camera camera;
    private int cameraId = -1;
    private SurfaceHolder holder;
    private MediaProcessPresenter presenter;
    private CameraRotationInterface rotationInterface;
    private CameraPreviewSizeInterface previewSizeInterface;

    private IESCameraManager() {
    }

    public static synchronized IESCameraManager getInstance() {
        if (instance == null) {
            instance = new IESCameraManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The surface the preview is shown on, and the presenter the frames are for. */
    public void attach(SurfaceHolder holder, MediaProcessPresenter presenter) {
        this.holder = holder;
        this.presenter = presenter;
    }

    public void setCameraRotationInterface(CameraRotationInterface rotationInterface) {
        this.rotationInterface = rotationInterface;
    }

    public void setCameraPreviewSizeInterface(CameraPreviewSizeInterface previewSizeInterface) {
        this.previewSizeInterface = previewSizeInterface;
    }

    /** Opens the camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*). */
    public synchronized void open(int facing, CameraListener listener) {
        release();
        try {
            int id = findCamera(facing);
            if (id < 0) {
                throw new RuntimeException("no camera facing " + facing);
            }
            camera = Camera.open(id);
            if (camera == null) {
                throw new RuntimeException("camera " + id + " did not open");
            }
            cameraId = id;
        } catch (RuntimeException e) {
            Log.w(TAG, "open failed", e);
            camera = null;
            cameraId = -1;
            if (listener != null) {
                listener.onOpenFail();
            }
            return;
        }
        if (listener != null) {
            listener.onOpenSuccess();
        }
    }

    /** Starts the preview on the attached surface. */
    public synchronized void start(Activity activity) {
        if (camera == null) {
            return;
        }
        int rotation = imageRotation(activity);
        try {
            camera.setDisplayOrientation(rotation);
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview failed", e);
            return;
        }
        if (rotationInterface != null) {
            rotationInterface.onCameraRotationChanged(rotation);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (previewSizeInterface != null && size != null) {
            previewSizeInterface.previewSize(size.width, size.height);
        }
    }

    public synchronized boolean isTorchSupported() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Stops the preview and lets the camera go. */
    public synchronized void detach() {
        release();
        holder = null;
        presenter = null;
    }

    private void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } finally {
                camera.release();
                camera = null;
                cameraId = -1;
            }
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /** How far the camera image must turn to show upright on the current display. */
    private int imageRotation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = activity.getWindowManager();
        int displayRotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
