/*
 * Rx Action1 that holds the one CreationMoment given to create and passes it to the static
 * CameraNewFragment.handleMoment on each call. The emitted value is ignored, so every emission
 * handles that same moment again.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$51 implements Action1 {
    private final CreationMoment moment;
    
    private CameraNewFragment$$Lambda$51(final CreationMoment creationMoment) {
        this.moment = creationMoment;
    }
    
    public static Action1 create(final CreationMoment creationMoment) {
        return new CameraNewFragment$$Lambda$51(creationMoment);
    }
    
    @Override
    public void call(final Object o) {
        CameraNewFragment.handleMoment(this.moment);
    }
}
