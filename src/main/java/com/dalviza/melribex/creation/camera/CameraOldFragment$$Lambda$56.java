/*
 * Click listener that holds a fragment; on any click it ignores the clicked View and runs
 * lambda$onBottomSheetVisitorsHandlesTouched$128 with that fragment.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;


final /* synthetic */ class CameraOldFragment$$Lambda$56 implements View.OnClickListener {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$56(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    /**
     * A new listener is made on each call, because each one holds the fragment it was given.
     */
    public static View.OnClickListener lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$56(cameraOldFragment);
    }

    @Override
    public void onClick(View view) {
        CameraOldFragment.lambda$onBottomSheetVisitorsHandlesTouched$128(this.arg$1);
    }
}
