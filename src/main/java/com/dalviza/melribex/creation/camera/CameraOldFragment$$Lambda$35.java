package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Captures nothing, so one instance serves all callers. The input must be a CreationMelribex.
 */
final class CameraOldFragment$$Lambda$35 implements Function {
    private static final CameraOldFragment$$Lambda$35 instance = new CameraOldFragment$$Lambda$35();

    private CameraOldFragment$$Lambda$35() {
    }

    public static Function instance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return CameraOldFragment.access$7800((CreationMelribex) obj);
    }
}
