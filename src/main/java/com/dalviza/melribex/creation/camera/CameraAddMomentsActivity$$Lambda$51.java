package com.dalviza.melribex.creation.camera;

import android.content.DialogInterface;

/**
 * Shared stateless listener. It needs no activity because it dismisses the dialog it is given.
 */
final class CameraAddMomentsActivity$$Lambda$51 implements DialogInterface.OnClickListener {
    private static final CameraAddMomentsActivity$$Lambda$51 instance = new CameraAddMomentsActivity$$Lambda$51();

    private CameraAddMomentsActivity$$Lambda$51() {
    }

    public static DialogInterface.OnClickListener create() {
        return instance;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
