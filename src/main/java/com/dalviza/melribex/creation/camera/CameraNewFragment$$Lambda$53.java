/*
 * Rx Action1 with no state that reports each emitted Throwable to Crashlytics through
 * logException, with one instance built when the class loads. A value that is not a Throwable
 * throws ClassCastException instead of being logged.
 */
package com.dalviza.melribex.creation.camera;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$53 implements Action1 {
    private static final CameraNewFragment$$Lambda$53 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$53();
    }
    
    private CameraNewFragment$$Lambda$53() {
    }
    
    @Override
    public void call(final Object o) {
        Crashlytics.logException((Throwable)o);
    }
    
    public static Action1 getInstance() {
        return CameraNewFragment$$Lambda$53.instance;
    }
}
