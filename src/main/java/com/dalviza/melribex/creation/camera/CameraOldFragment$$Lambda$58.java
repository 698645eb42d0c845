/*
 * Stateless click listener that, on any click, runs lambda$onBottomSheetVisitorsHandlesTouched$130
 * with no arguments and ignores the View; one shared instance serves every caller.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;


final /* synthetic */ class CameraOldFragment$$Lambda$58 implements View.OnClickListener {
    private static final CameraOldFragment$$Lambda$58 instance = new CameraOldFragment$$Lambda$58();

    private CameraOldFragment$$Lambda$58() {
    }

    public static View.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        CameraOldFragment.lambda$onBottomSheetVisitorsHandlesTouched$130();
    }
}
