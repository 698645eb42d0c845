/*
 * Binds a fragment, a MediaItem and a float so that the static lambda$editPhoto$33 can later run
 * once for each CreationMelribex, receiving all four values.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;


/**
 * Consumer that fixes a MediaItem and a float at creation and pairs them with each incoming
 * CreationMelribex.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$37 implements Consumer {
    private final CameraNewFragment arg$1;
    private final MediaItem arg$2;
    /**
     * The float is a copy taken at creation, so later changes to the caller's variable never reach
     * it.
     */
    private final float arg$3;

    private CameraNewFragment$$Lambda$37(CameraNewFragment cameraNewFragment, MediaItem mediaItem, float f) {
        this.arg$1 = cameraNewFragment;
        this.arg$2 = mediaItem;
        this.arg$3 = f;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment, MediaItem mediaItem, float f) {
        return new CameraNewFragment$$Lambda$37(cameraNewFragment, mediaItem, f);
    }

    @Override
    public void accept(Object obj) {
        // Arguments go in the order fragment, MediaItem, float, then the incoming value; a value
        // of another type throws ClassCastException first.
        CameraNewFragment.lambda$editPhoto$33(this.arg$1, this.arg$2, this.arg$3, (CreationMelribex) obj);
    }
}
