/*
 * Shares one stateless Action1 that casts each emitted value to Throwable and hands it to the
 * static CameraOldFragment.access$6000. Any other type fails with ClassCastException at the cast.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$11 implements Action1 {
    private static final CameraOldFragment$$Lambda$11 instance = new CameraOldFragment$$Lambda$11();

    private CameraOldFragment$$Lambda$11() {
    }

    public static Action1 instance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.access$6000((Throwable) obj);
    }
}
