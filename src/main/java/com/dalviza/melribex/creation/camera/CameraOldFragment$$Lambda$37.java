/*
 * Packages CameraOldFragment.access$8000 on one captured fragment as a Runnable that can be posted
 * or scheduled. It runs on whatever thread calls run().
 */
package com.dalviza.melribex.creation.camera;

final class CameraOldFragment$$Lambda$37 implements Runnable {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$37(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Runnable create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$37(cameraOldFragment);
    }

    @Override
    public void run() {
        CameraOldFragment.access$8000(this.fragment);
    }
}
