/*
 * Binds one CameraOldFragment to an annimon-stream Consumer that casts each item to Boolean and
 * forwards both to CameraOldFragment.access$6300.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;

final class CameraOldFragment$$Lambda$14 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$14(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$14(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        // A non-Boolean item throws ClassCastException here, before the fragment is reached.
        CameraOldFragment.access$6300(this.fragment, (Boolean) obj);
    }
}
