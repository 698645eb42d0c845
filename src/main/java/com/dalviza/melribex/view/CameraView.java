package com.dalviza.melribex.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalviza.melribex.Log;

import java.io.IOException;

/**
 * Surface that shows a camera's preview. The camera is opened by the view itself
 * ({@link #openCamera(int)}); its preview is attached to this surface as soon as it exists.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "FG/CameraView";

    private Camera camera;
    private boolean surfaceReady;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    /**
     * The camera whose preview is shown: the one this view opened (null when none is open).
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Releases any camera this view holds, then opens the camera with the given index.
     */
    public void openCamera(int cameraNumber) {
        releaseCamera();
        try {
            camera = Camera.open(cameraNumber);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not open camera " + cameraNumber, e);
            camera = null;
        }
    }

    /**
     * Attaches the camera to this surface and starts its preview; waits for the surface when it
     * does not exist yet.
     */
    public void startPreview() {
        Camera current = getCamera();
        if (current == null || !surfaceReady)
            return;
        try {
            current.setPreviewDisplay(getHolder());
            current.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not start the preview", e);
        }
    }

    /**
     * Stops the preview and releases the camera this view opened.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera current = getCamera();
        if (current == null)
            return;
        try {
            current.stopPreview();
        } catch (RuntimeException e) {
            // The preview was not running.
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Camera current = getCamera();
        if (current != null) {
            try {
                current.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not stop the preview", e);
            }
        }
    }
}
