/*
 * Delivers each emitted android.hardware.Camera, along with the fragment bound at create(), to
 * CameraOldFragment.access$10000.
 */
package com.dalviza.melribex.creation.camera;

import android.hardware.Camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$30 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$30(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$30(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // A non-Camera emission throws ClassCastException at the cast.
        CameraOldFragment.access$10000(this.fragment, (Camera) obj);
    }
}
