package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Captures nothing, so one instance is shared. The input must be a CreationMelribex.
 */
final class CameraOldFragment$$Lambda$32 implements Function {
    private static final CameraOldFragment$$Lambda$32 instance = new CameraOldFragment$$Lambda$32();

    private CameraOldFragment$$Lambda$32() {
    }

    public static Function instance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return CameraOldFragment.access$7500((CreationMelribex) obj);
    }
}
