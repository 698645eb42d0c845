/*
 * Adapts CameraOldFragment.access$5100 to Action1 for one fragment. Whatever the stream emits is
 * thrown away, and only the fact that an emission happened matters.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$2 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$2(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$2(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.access$5100(this.fragment);
    }
}
