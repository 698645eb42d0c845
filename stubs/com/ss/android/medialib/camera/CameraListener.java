/*
 * Stand-in for com.ss.android.medialib.camera.CameraListener of the vendor media SDK (no source
 * or artifact here): told whether a camera opened.
 */
package com.ss.android.medialib.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail();
}
