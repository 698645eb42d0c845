/*
 * Shared function that returns Lambdas.isNotNull for each MediaItem. create() always returns the
 * same instance, which holds no state.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

final class CameraAddMomentsActivity$$Lambda$56 implements Func1 {
    private static final CameraAddMomentsActivity$$Lambda$56 instance = new CameraAddMomentsActivity$$Lambda$56();

    private CameraAddMomentsActivity$$Lambda$56() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A value that is not a MediaItem fails the cast with ClassCastException before the check
        // runs.
        return Lambdas.isNotNull((MediaItem) obj);
    }
}
