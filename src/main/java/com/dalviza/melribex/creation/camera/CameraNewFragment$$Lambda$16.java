package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer bound to one CameraNewFragment that hands each CreationMelribex to navigateToReview.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$16 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$16(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$16(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // Input that is not a CreationMelribex throws ClassCastException before navigateToReview
        // is reached.
        this.arg$1.navigateToReview((CreationMelribex) obj);
    }
}
