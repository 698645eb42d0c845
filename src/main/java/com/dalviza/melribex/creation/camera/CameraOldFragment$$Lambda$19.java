/*
 * Receives an android.hardware.Camera from an RxJava stream and passes it, with the fragment bound
 * at create(), to CameraOldFragment.access$6800.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$19 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$19(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$19(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // An emission of any other type throws ClassCastException at this cast.
        CameraOldFragment.access$6800(this.fragment, (Camera) obj);
    }
}
