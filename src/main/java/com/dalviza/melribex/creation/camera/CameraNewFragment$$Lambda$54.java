/*
 * View.OnClickListener bound to one CameraNewFragment, so each click calls the static
 * CameraNewFragment.onPrimaryClick with that fragment. The clicked View is not passed on, so every
 * view that uses this listener behaves the same.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;

final class CameraNewFragment$$Lambda$54 implements View.OnClickListener {
    private final CameraNewFragment fragment;
    
    private CameraNewFragment$$Lambda$54(final CameraNewFragment fragment) {
        this.fragment = fragment;
    }
    
    public static View.OnClickListener create(final CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$54(cameraNewFragment);
    }
    
    @Override
    public void onClick(final View view) {
        CameraNewFragment.onPrimaryClick(this.fragment);
    }
}
