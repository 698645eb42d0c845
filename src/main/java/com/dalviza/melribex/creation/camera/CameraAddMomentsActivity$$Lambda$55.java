/*
 * Shared function that turns each emitted File into whatever MediaItemTranslator.fromFile returns
 * for it.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.creation.MediaItemTranslator;

import java.io.File;

import rx.functions.Func1;

final class CameraAddMomentsActivity$$Lambda$55 implements Func1 {
    private static final CameraAddMomentsActivity$$Lambda$55 instance = new CameraAddMomentsActivity$$Lambda$55();

    private CameraAddMomentsActivity$$Lambda$55() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // An input that is not a File throws ClassCastException. A null passes the cast and
        // reaches fromFile.
        return MediaItemTranslator.fromFile((File) obj);
    }
}
