/*
 * Consumer bound to one CameraNewFragment that hands each Boolean it accepts to
 * savePreviewToDatabaseIfNecessary.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class CameraNewFragment$$Lambda$13 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$13(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$13(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // A value of another type throws ClassCastException here; a null passes the cast
        // unchanged.
        this.arg$1.savePreviewToDatabaseIfNecessary((Boolean) obj);
    }
}
