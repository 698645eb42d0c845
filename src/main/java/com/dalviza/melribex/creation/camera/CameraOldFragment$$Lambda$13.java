package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Stateless mapping, shared as one instance. The input must be a CreationMelribex or the cast
 * throws.
 */
final class CameraOldFragment$$Lambda$13 implements Function {
    private static final CameraOldFragment$$Lambda$13 instance = new CameraOldFragment$$Lambda$13();

    private CameraOldFragment$$Lambda$13() {
    }

    public static Function instance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return CameraOldFragment.access$6200((CreationMelribex) obj);
    }
}
