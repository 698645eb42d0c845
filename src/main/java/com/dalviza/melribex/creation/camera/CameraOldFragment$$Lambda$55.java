/*
 * Stateless Rx Action1 that casts each emission to Throwable and reports it through
 * Crashlytics.logException; a single shared instance is reused.
 */
package com.dalviza.melribex.creation.camera;

import com.crashlytics.android.Crashlytics;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$55 implements Action1 {
    private static final CameraOldFragment$$Lambda$55 instance = new CameraOldFragment$$Lambda$55();

    private CameraOldFragment$$Lambda$55() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        Crashlytics.logException((Throwable) obj);
    }
}
