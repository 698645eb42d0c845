/*
 * Adapts a no-argument callback on one CameraOldFragment to RxJava's Action1. Each call() discards
 * the emitted value and runs CameraOldFragment.access$5000 on the captured fragment.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$1 implements Action1 {
    /**
     * A strong reference, so the fragment stays reachable while this action is held.
     */
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$1(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$1(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.access$5000(this.fragment);
    }
}
