/*
 * Stateless Rx Func1 that casts each emission to CreationMoment and returns whatever
 * lambda$load$117 gives for it; one shared instance is reused.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;


import rx.functions.Func1;

final /* synthetic */ class CameraOldFragment$$Lambda$45 implements Func1 {
    private static final CameraOldFragment$$Lambda$45 instance = new CameraOldFragment$$Lambda$45();

    private CameraOldFragment$$Lambda$45() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Any other emission type fails at the cast with ClassCastException.
        return CameraOldFragment.lambda$load$117((CreationMoment) obj);
    }
}
