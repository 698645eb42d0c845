/*
 * Stateless Function that maps each CreationMelribex through the fragment's static
 * lambda$editMoment$26 and returns its result; one shared instance serves every caller.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


final /* synthetic */ class CameraNewFragment$$Lambda$31 implements Function {
    /**
     * With no fields to hold, a single instance is built once when the class loads and is reused.
     */
    private static final CameraNewFragment$$Lambda$31 instance = new CameraNewFragment$$Lambda$31();

    private CameraNewFragment$$Lambda$31() {
    }

    public static Function lambdaFactory$() {
        // Returns the same object on every call rather than allocating a new one.
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // Input must be a CreationMelribex, or the cast throws.
        return CameraNewFragment.lambda$editMoment$26((CreationMelribex) obj);
    }
}
