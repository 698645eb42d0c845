/*
 * Rx Func1 that hands each Pair to lambda$load$114 and returns its result; it captures nothing, so
 * a single shared instance serves all callers.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;


import rx.functions.Func1;

final /* synthetic */ class CameraOldFragment$$Lambda$42 implements Func1 {
    private static final CameraOldFragment$$Lambda$42 instance = new CameraOldFragment$$Lambda$42();

    private CameraOldFragment$$Lambda$42() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return CameraOldFragment.lambda$load$114((Pair) obj);
    }
}
