/*
 * Rx Func1 that hands each emitted Pair to CameraNewFragment.mapMomentPair and emits the result.
 * It keeps no state, so one shared instance serves all callers, and an input that is not a Pair
 * throws ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;

import rx.functions.Func1;

final class CameraNewFragment$$Lambda$40 implements Func1 {
    private static final CameraNewFragment$$Lambda$40 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$40();
    }
    
    private CameraNewFragment$$Lambda$40() {
    }
    
    @Override
    public Object call(final Object o) {
        return CameraNewFragment.mapMomentPair((Pair)o);
    }
    
    public static Func1 getInstance() {
        return CameraNewFragment$$Lambda$40.instance;
    }
}
