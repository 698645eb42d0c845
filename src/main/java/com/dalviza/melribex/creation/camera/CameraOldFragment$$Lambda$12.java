/*
 * Turns any emission into a call to CameraOldFragment.access$6100 on the fragment given to
 * create(). The value itself is dropped.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraOldFragment$$Lambda$12 implements Action1 {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$12(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    /**
     * Each call builds a new action. Actions made from different fragments act independently.
     */
    public static Action1 create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$12(cameraOldFragment);
    }

    @Override
    public void call(Object obj) {
        CameraOldFragment.access$6100(this.fragment);
    }
}
