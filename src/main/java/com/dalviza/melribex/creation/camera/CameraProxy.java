/*
 * Holds a running flag, a Camera.CameraInfo and a camera id, starting as false, a new info and 0.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

public class CameraProxy
{
    private boolean running;
    private Camera.CameraInfo cameraInfo;
    private int cameraId;
    
    public CameraProxy() {
        this.cameraInfo = new Camera.CameraInfo();
        this.running = false;
        this.cameraId = 0;
    }
}
