/*
 * Click listener bound to one fragment; every click, whichever View it comes from, runs
 * lambda$onBottomSheetVisitorsHandlesTouched$129 with that fragment.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;


final /* synthetic */ class CameraOldFragment$$Lambda$57 implements View.OnClickListener {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$57(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * Each call returns a fresh listener that holds the fragment passed in here.
     */
    public static View.OnClickListener lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$57(cameraOldFragment);
    }

    @Override
    public void onClick(View view) {
        CameraOldFragment.lambda$onBottomSheetVisitorsHandlesTouched$129(this.arg$1);
    }
}
