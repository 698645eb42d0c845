/*
 * Maps each LoginEvent to its isLoggedIn() result. create() returns one shared instance.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.fb.LoginEvent;

import rx.functions.Func1;

final class CameraAddMomentsActivity$$Lambda$42 implements Func1 {
    private static final CameraAddMomentsActivity$$Lambda$42 instance = new CameraAddMomentsActivity$$Lambda$42();

    private CameraAddMomentsActivity$$Lambda$42() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A null event throws NullPointerException, and a value of any other type throws
        // ClassCastException.
        return ((LoginEvent) obj).isLoggedIn();
    }
}
