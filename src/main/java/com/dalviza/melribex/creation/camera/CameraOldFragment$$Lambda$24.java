package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Holds the fragment strongly. Anything other than a CreationMelribex fails the cast before the
 * fragment is called.
 */
final class CameraOldFragment$$Lambda$24 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$24(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$24(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        CameraOldFragment.access$7100(this.fragment, (CreationMelribex) obj);
    }
}
