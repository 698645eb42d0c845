package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * This is an annimon stream Consumer, not an Rx action. Its input must be a CreationMelribex,
 * which becomes the fragment's melribex.
 */
final class CameraNewFragment$$Lambda$50 implements Consumer {
    private final CameraNewFragment fragment;
    
    private CameraNewFragment$$Lambda$50(final CameraNewFragment fragment) {
        this.fragment = fragment;
    }
    
    public static Consumer create(final CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$50(cameraNewFragment);
    }
    
    @Override
    public void accept(final Object o) {
        this.fragment.setMelribex((CreationMelribex)o);
    }
}
