package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Action1;

final class CameraNewFragment$$Lambda$52 implements Action1 {
    private final CameraNewFragment fragment;
    private final CreationMelribex melribex;
    
    private CameraNewFragment$$Lambda$52(final CameraNewFragment fragment, final CreationMelribex melribex) {
        this.fragment = fragment;
        this.melribex = melribex;
    }
    
    public static Action1 create(final CameraNewFragment cameraNewFragment, final CreationMelribex creationMelribex) {
        return new CameraNewFragment$$Lambda$52(cameraNewFragment, creationMelribex);
    }
    
    @Override
    public void call(final Object o) {
        // Both the fragment and the melribex are fixed at creation. The emitted value is ignored,
        // so every emission handles that same fragment and melribex.
        CameraNewFragment.handleMelribex(this.fragment, this.melribex);
    }
}
