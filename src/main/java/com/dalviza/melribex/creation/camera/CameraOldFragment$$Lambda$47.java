/*
 * Stateless Rx Func0 that returns a new, empty ArrayList on every call, so two calls never hand
 * back the same list.
 */
package com.dalviza.melribex.creation.camera;

import java.util.ArrayList;

import rx.functions.Func0;

final /* synthetic */ class CameraOldFragment$$Lambda$47 implements Func0 {
    private static final CameraOldFragment$$Lambda$47 instance = new CameraOldFragment$$Lambda$47();

    private CameraOldFragment$$Lambda$47() {
    }

    public static Func0 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return new ArrayList();
    }
}
