/*
 * Rx Func1 bound to one CameraNewFragment that passes each emitted Pair to that fragment's
 * performSaveMomentToPool. The return value of that method becomes this function's output, and an
 * input that is not a Pair throws ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;

import rx.functions.Func1;

final class CameraNewFragment$$Lambda$42 implements Func1 {
    private final CameraNewFragment fragment;
    
    private CameraNewFragment$$Lambda$42(final CameraNewFragment fragment) {
        this.fragment = fragment;
    }
    
    public static Func1 create(final CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$42(cameraNewFragment);
    }
    
    @Override
    public Object call(final Object o) {
        return this.fragment.performSaveMomentToPool((Pair)o);
    }
}
