package com.dalviza.melribex.prefab.photobooth;

import android.content.DialogInterface;

/**
 * "Try again" after a photo could not be taken: takes it again. The failed attempt is not counted
 * as one of the photos of the sequence.
 */
final class RetryCaptureListener implements DialogInterface.OnClickListener {

    private final PhotoBoothPrefabActivity activity;

    RetryCaptureListener(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.remainingPhotos.incrementAndGet();
        activity.takePhoto();
    }
}
