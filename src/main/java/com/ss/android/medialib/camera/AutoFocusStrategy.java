/*
 * Puts the camera into auto focus mode, applies the parameters, and then starts an auto-focus
 * cycle. Any exception from these camera calls is printed rather than passed to the caller.
 */
package com.ss.android.medialib.camera;

import android.hardware.Camera;
import android.support.annotation.NonNull;

/**
 * 自动对焦策略
 */
class AutoFocusStrategy implements FocusStrategy {

    @Override
    public void focusCamera(@NonNull Camera camera, @NonNull Camera.Parameters params) {
        try {
            params.setFocusMode(params.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            // The callback runs whether or not focusing succeeded, since the success flag is
            // ignored.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Reads fresh parameters from the camera handed to the callback instead of
                    // reusing the outer params object.
                    Camera.Parameters param = camera.getParameters();
                    param.setFocusMode(param.FOCUS_MODE_AUTO);
                    camera.setParameters(param);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
