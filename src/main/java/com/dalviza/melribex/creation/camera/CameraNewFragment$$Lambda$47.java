/*
 * Rx Action1 bound to one CameraNewFragment that calls its performCreateMelribexFromPool on each
 * emission. The emitted value is never read, so a value of any type, null included, leads to the
 * same call.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$47 implements Action1 {
    private final CameraNewFragment fragment;
    
    private CameraNewFragment$$Lambda$47(final CameraNewFragment fragment) {
        this.fragment = fragment;
    }
    
    public static Action1 create(final CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$47(cameraNewFragment);
    }
    
    @Override
    public void call(final Object o) {
        this.fragment.performCreateMelribexFromPool();
    }
}
