/*
 * Turns a dialog button click into a call to CameraOldFragment.access$6400 on the captured
 * fragment.
 */
package com.dalviza.melribex.creation.camera;

import android.content.DialogInterface;

final class CameraOldFragment$$Lambda$15 implements DialogInterface.OnClickListener {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$15(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static DialogInterface.OnClickListener create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$15(cameraOldFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the clicked button index are both ignored, so every button given this
        // listener triggers the same call.
        CameraOldFragment.access$6400(this.fragment);
    }
}
