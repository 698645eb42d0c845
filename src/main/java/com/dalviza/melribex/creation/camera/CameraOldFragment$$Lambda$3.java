/*
 * Adapts CameraOldFragment.access$5200 to RxJava's Action1 for a single fragment. Each emission
 * triggers one call, and the emitted value is ignored.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$3 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$3(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$3(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.access$5200(this.fragment);
    }
}
