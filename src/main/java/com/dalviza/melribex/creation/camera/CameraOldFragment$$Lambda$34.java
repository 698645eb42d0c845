/*
 * Maps each CreationMelribex through the static CameraOldFragment.access$7700 and returns the
 * result as a plain Object for annimon-stream Function chains.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Stateless mapping shared as one instance; the cast rejects anything but CreationMelribex.
 */
final class CameraOldFragment$$Lambda$34 implements Function {
    /**
     * Created once during class initialization. instance() returns this same object on every call,
     * so callers never get distinct copies.
     */
    private static final CameraOldFragment$$Lambda$34 instance = new CameraOldFragment$$Lambda$34();

    private CameraOldFragment$$Lambda$34() {
    }

    public static Function instance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return CameraOldFragment.access$7700((CreationMelribex) obj);
    }
}
