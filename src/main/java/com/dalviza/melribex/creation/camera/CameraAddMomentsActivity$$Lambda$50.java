package com.dalviza.melribex.creation.camera;

import android.content.DialogInterface;

/**
 * Declining counterpart to Lambda$49. It holds no melribex, only the activity, and calls
 * onOpenCreatorDeclined whichever button fires it.
 */
final class CameraAddMomentsActivity$$Lambda$50 implements DialogInterface.OnClickListener {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$50(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$50(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CameraAddMomentsActivity.onOpenCreatorDeclined(this.activity);
    }
}
