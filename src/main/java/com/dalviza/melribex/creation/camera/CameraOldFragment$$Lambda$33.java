/*
 * Binds one fragment to an annimon-stream Consumer that casts each item to Boolean and forwards
 * both to CameraOldFragment.access$7600.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;

final class CameraOldFragment$$Lambda$33 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$33(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$33(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        // A non-Boolean item throws ClassCastException here, before access$7600 is reached.
        CameraOldFragment.access$7600(this.fragment, (Boolean) obj);
    }
}
