package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$48 implements Action1 {
    private final CameraNewFragment fragment;
    private final CreationMelribex melribex;
    
    private CameraNewFragment$$Lambda$48(final CameraNewFragment fragment, final CreationMelribex melribex) {
        this.fragment = fragment;
        this.melribex = melribex;
    }
    
    public static Action1 create(final CameraNewFragment cameraNewFragment, final CreationMelribex creationMelribex) {
        return new CameraNewFragment$$Lambda$48(cameraNewFragment, creationMelribex);
    }
    
    @Override
    public void call(final Object o) {
        // The melribex was fixed when this action was created, not taken from the emission, so
        // every emission shows the banner for that same melribex.
        this.fragment.showCreationSuccessBanner(this.melribex);
    }
}
