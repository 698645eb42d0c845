/*
 * Rx Func2 that joins a CreationMoment and an Integer into a support Pair, with the moment first
 * and the integer second; it keeps no state, so one shared instance is reused.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;

import com.dalviza.melribex.api.creation.CreationMoment;


import rx.functions.Func2;

final /* synthetic */ class CameraOldFragment$$Lambda$41 implements Func2 {
    private static final CameraOldFragment$$Lambda$41 instance = new CameraOldFragment$$Lambda$41();

    private CameraOldFragment$$Lambda$41() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Wrong argument types fail with ClassCastException; a null Integer passes the cast and is
        // stored as null.
        return new Pair((CreationMoment) obj, (Integer) obj2);
    }
}
