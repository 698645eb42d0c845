/*
 * Dialog click listener bound to one CameraNewFragment; any button click runs the static
 * lambda$navigateToPhotoReview$14, passing that fragment.
 */
package com.dalviza.melribex.creation.camera;

import android.content.DialogInterface;


final /* synthetic */ class CameraNewFragment$$Lambda$14 implements DialogInterface.OnClickListener {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$14(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$14(cameraNewFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Both the dialog and the button index i are ignored, so every button leads to this same
        // call.
        CameraNewFragment.lambda$navigateToPhotoReview$14(this.arg$1);
    }
}
