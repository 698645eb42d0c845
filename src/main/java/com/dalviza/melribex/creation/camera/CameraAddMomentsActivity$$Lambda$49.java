package com.dalviza.melribex.creation.camera;

import android.content.DialogInterface;

import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Dialog listener that holds the melribex fixed when the dialog was built. A click passes it to
 * onOpenCreatorConfirmed. The button index is not forwarded.
 */
final class CameraAddMomentsActivity$$Lambda$49 implements DialogInterface.OnClickListener {
    private final CameraAddMomentsActivity activity;
    private final CreationMelribex melribex;

    private CameraAddMomentsActivity$$Lambda$49(CameraAddMomentsActivity activity, CreationMelribex creationMelribex) {
        this.activity = activity;
        this.melribex = creationMelribex;
    }

    public static DialogInterface.OnClickListener create(CameraAddMomentsActivity activity, CreationMelribex creationMelribex) {
        return new CameraAddMomentsActivity$$Lambda$49(activity, creationMelribex);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CameraAddMomentsActivity.onOpenCreatorConfirmed(this.activity, this.melribex);
    }
}
