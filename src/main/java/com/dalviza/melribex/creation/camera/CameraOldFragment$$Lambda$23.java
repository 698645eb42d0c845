package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Consumer bound to one fragment; each item is cast to CreationMelribex, and other types throw
 * before forwarding.
 */
final class CameraOldFragment$$Lambda$23 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$23(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$23(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        CameraOldFragment.access$7000(this.fragment, (CreationMelribex) obj);
    }
}
