package com.dalviza.melribex.prefab.photobooth;

import android.content.DialogInterface;

import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.DialogUtils;

/**
 * "Try again" after the camera preview could not restart during an automatic sequence: restarts
 * the preview and goes on with the sequence.
 */
final class RetryPhotoListener implements DialogInterface.OnClickListener {

    private final PhotoBoothPrefabActivity activity;

    RetryPhotoListener(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.cameraController.resumePreview();
        } catch (RuntimeException e) {
            activity.stopAutoCapture();
            DialogUtils.show(activity, R.string.fg_string_an_unexpected_error, null);
            return;
        }
        activity.scheduleNextAutoPhoto();
    }
}
