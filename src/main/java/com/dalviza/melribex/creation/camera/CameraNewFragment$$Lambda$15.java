package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer bound to one CameraNewFragment; each CreationMelribex goes to lambda$null$13 together
 * with that fragment.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$15 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$15(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$15(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // The fragment is passed first and the item second.
        CameraNewFragment.lambda$null$13(this.arg$1, (CreationMelribex) obj);
    }
}
