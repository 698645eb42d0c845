/*
 * Adapts the fragment's navigateToReviewAfterVideoSaved to the annimon-stream Consumer interface,
 * keeping the fragment in arg$1 for this object's whole life.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer bound to one CameraNewFragment; each CreationMelribex goes to
 * navigateToReviewAfterVideoSaved.
 */
final /* synthetic */ class CameraNewFragment$$Lambda$23 implements Consumer {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$23(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Consumer lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$23(cameraNewFragment);
    }

    @Override
    public void accept(Object obj) {
        // A value of another type throws ClassCastException before the fragment is reached; null
        // passes the cast unchanged.
        this.arg$1.navigateToReviewAfterVideoSaved((CreationMelribex) obj);
    }
}
