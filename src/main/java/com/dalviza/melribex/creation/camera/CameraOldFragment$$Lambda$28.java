/*
 * Passes a Throwable from an RxJava stream, along with the fragment bound at create(), to
 * CameraOldFragment.access$9900.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$28 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$28(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$28(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // Any emitted value that is not a Throwable fails at this cast with ClassCastException.
        CameraOldFragment.access$9900(this.fragment, (Throwable) obj);
    }
}
