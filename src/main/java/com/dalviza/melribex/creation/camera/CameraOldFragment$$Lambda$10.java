/*
 * Wraps CameraOldFragment.access$5900 as an RxJava Action1 bound to a single fragment. The emitted
 * value is ignored, so any type or null may arrive.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$10 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$10(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$10(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        // The fragment captured by create() is the only input; obj never reaches it.
        CameraOldFragment.access$5900(this.fragment);
    }
}
