/*
 * Rx Func1 with no state that maps each CreationMoment through CameraNewFragment.mapSavedMoment
 * and returns that result. The single instance is built when the class loads and is returned by
 * getInstance, and an input of another type throws ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;

import rx.functions.Func1;

final class CameraNewFragment$$Lambda$43 implements Func1 {
    private static final CameraNewFragment$$Lambda$43 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$43();
    }
    
    private CameraNewFragment$$Lambda$43() {
    }
    
    @Override
    public Object call(final Object o) {
        return CameraNewFragment.mapSavedMoment((CreationMoment)o);
    }
    
    public static Func1 getInstance() {
        return CameraNewFragment$$Lambda$43.instance;
    }
}
