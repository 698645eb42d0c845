package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Consumer bound to one fragment. The item must be a CreationMelribex or the cast throws
 * ClassCastException.
 */
final class CameraOldFragment$$Lambda$16 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$16(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$16(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        CameraOldFragment.access$6500(this.fragment, (CreationMelribex) obj);
    }
}
