/*
 * Stateless Rx Action1 that casts each emission to Throwable and hands it to
 * lambda$loadMoments$122; one shared instance serves every subscription.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraOldFragment$$Lambda$51 implements Action1 {
    private static final CameraOldFragment$$Lambda$51 instance = new CameraOldFragment$$Lambda$51();

    private CameraOldFragment$$Lambda$51() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.lambda$loadMoments$122((Throwable) obj);
    }
}
