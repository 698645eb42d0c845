/*
 * Click listener that calls the static CameraNewFragment.onTertiaryClick with no arguments. It
 * needs no fragment reference, so one shared instance serves every view, and the clicked View is
 * ignored.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;

final class CameraNewFragment$$Lambda$56 implements View.OnClickListener {
    private static final CameraNewFragment$$Lambda$56 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$56();
    }
    
    private CameraNewFragment$$Lambda$56() {
    }
    
    @Override
    public void onClick(final View view) {
        CameraNewFragment.onTertiaryClick();
    }
    
    public static View.OnClickListener getInstance() {
        return CameraNewFragment$$Lambda$56.instance;
    }
}
