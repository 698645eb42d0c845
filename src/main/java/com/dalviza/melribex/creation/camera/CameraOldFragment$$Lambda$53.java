/*
 * Rx Action1 that holds one CreationMoment and, whatever is emitted, calls
 * CameraOldFragment.processMoment with that held moment.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$53 implements Action1 {
    private final CreationMoment arg$1;

    private CameraOldFragment$$Lambda$53(CreationMoment creationMoment) {
        this.arg$1 = creationMoment;
    }

    /**
     * Each call wraps the given moment in its own instance, because the captured moment varies
     * between calls.
     */
    public static Action1 lambdaFactory$(CreationMoment creationMoment) {
        return new CameraOldFragment$$Lambda$53(creationMoment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.processMoment(this.arg$1);
    }
}
