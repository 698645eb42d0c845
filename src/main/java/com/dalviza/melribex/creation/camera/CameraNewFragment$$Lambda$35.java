/*
 * Consumer bound to one CameraNewFragment that hands each Boolean, together with that fragment, to
 * the static lambda$null$31.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class CameraNewFragment$$Lambda$35 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$35(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$35(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // A value of another type throws ClassCastException here; a null passes the cast
        // unchanged.
        CameraNewFragment.lambda$null$31(this.arg$1, (Boolean) obj);
    }
}
