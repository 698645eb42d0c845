/*
 * Stand-in for com.ss.android.medialib.camera.FocusStrategy of the vendor media library (no source
 * or artifact here): how a camera is focused.
 */
package com.ss.android.medialib.camera;

import android.hardware.Camera;
import android.support.annotation.NonNull;

interface FocusStrategy {
    void focusCamera(@NonNull Camera camera, @NonNull Camera.Parameters params);
}
