/*
 * Sends a Throwable from an RxJava stream, together with the captured fragment, to
 * CameraOldFragment.access$10100.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$31 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$31(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$31(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // The cast rejects anything that is not a Throwable with ClassCastException.
        CameraOldFragment.access$10100(this.fragment, (Throwable) obj);
    }
}
