package com.dalviza.melribex.prefab.photobooth;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the photo booth after the camera could not be used.
 */
final class CameraErrorListener implements DialogInterface.OnClickListener {

    private final PhotoBoothPrefabActivity activity;

    CameraErrorListener(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
