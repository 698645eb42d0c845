/*
 * Rx Func1 that maps each Pair through lambda$load$116, passing the captured fragment first, and
 * returns that result downstream.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;


import rx.functions.Func1;

final /* synthetic */ class CameraOldFragment$$Lambda$44 implements Func1 {
    private final CameraOldFragment arg$1;

    private CameraOldFragment$$Lambda$44(CameraOldFragment cameraOldFragment) {
        this.arg$1 = cameraOldFragment;
    }

    public static Func1 lambdaFactory$(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$44(cameraOldFragment);
    }

    @Override
    public Object call(Object obj) {
        // An emission that is not a Pair throws ClassCastException here, before lambda$load$116
        // runs.
        return CameraOldFragment.lambda$load$116(this.arg$1, (Pair) obj);
    }
}
