/*
 * Stand-in for com.ss.android.medialib.presenter.CameraPreviewSizeInterface of the vendor media
 * SDK (no source or artifact here): told the size of the camera preview once it starts.
 */
package com.ss.android.medialib.presenter;

public interface CameraPreviewSizeInterface {
    void previewSize(int width, int height);
}
