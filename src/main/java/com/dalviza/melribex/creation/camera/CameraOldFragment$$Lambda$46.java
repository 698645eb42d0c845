/*
 * Stateless Rx Action1 that forwards each emitted CreationMoment to
 * CameraOldFragment.onMomentLoaded; it captures no fragment, so a single instance is shared.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$46 implements Action1 {
    private static final CameraOldFragment$$Lambda$46 instance = new CameraOldFragment$$Lambda$46();

    private CameraOldFragment$$Lambda$46() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.onMomentLoaded((CreationMoment) obj);
    }
}
