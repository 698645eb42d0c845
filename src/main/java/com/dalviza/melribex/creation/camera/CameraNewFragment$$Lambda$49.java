/*
 * Rx Action1 with no state that forwards each emitted Throwable to CameraNewFragment.onSaveError
 * through one shared instance. A value that is not a Throwable throws ClassCastException inside
 * this handler.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$49 implements Action1 {
    private static final CameraNewFragment$$Lambda$49 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$49();
    }
    
    private CameraNewFragment$$Lambda$49() {
    }
    
    @Override
    public void call(final Object o) {
        CameraNewFragment.onSaveError((Throwable)o);
    }
    
    public static Action1 getInstance() {
        return CameraNewFragment$$Lambda$49.instance;
    }
}
