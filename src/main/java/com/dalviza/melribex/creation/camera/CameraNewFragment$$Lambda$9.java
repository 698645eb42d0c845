/*
 * Rx Action1 bound to one CameraNewFragment that passes each emitted Float to its
 * updateShutterProgress. Because the cast is to Float, a value of another type, Double or Integer
 * included, throws ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$9 implements Action1 {
    private final CameraNewFragment fragment;
    
    private CameraNewFragment$$Lambda$9(final CameraNewFragment fragment) {
        this.fragment = fragment;
    }
    
    public static Action1 create(final CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$9(cameraNewFragment);
    }
    
    @Override
    public void call(final Object o) {
        this.fragment.updateShutterProgress((Float)o);
    }
}
