package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Holds the fragment strongly. Items that are not CreationMelribex fail the cast before the
 * fragment is reached.
 */
final class CameraOldFragment$$Lambda$17 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$17(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$17(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        CameraOldFragment.access$6600(this.fragment, (CreationMelribex) obj);
    }
}
