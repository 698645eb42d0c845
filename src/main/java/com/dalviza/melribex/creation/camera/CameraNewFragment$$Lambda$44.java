/*
 * Rx Action1 with no state that passes each emitted CreationMoment to the static
 * CameraNewFragment.onMomentSaved. getInstance always returns the one instance created when the
 * class loads, and a value of another type throws ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$44 implements Action1 {
    private static final CameraNewFragment$$Lambda$44 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$44();
    }
    
    private CameraNewFragment$$Lambda$44() {
    }
    
    @Override
    public void call(final Object o) {
        CameraNewFragment.onMomentSaved((CreationMoment)o);
    }
    
    public static Action1 getInstance() {
        return CameraNewFragment$$Lambda$44.instance;
    }
}
