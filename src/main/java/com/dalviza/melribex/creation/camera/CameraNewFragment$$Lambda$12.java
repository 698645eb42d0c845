/*
 * Stateless annimon-stream Function that passes each CreationMelribex to the fragment's static
 * lambda$captureVideo$12 and returns whatever that method returns; one shared instance serves
 * every caller.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


final /* synthetic */ class CameraNewFragment$$Lambda$12 implements Function {
    /**
     * With no fields to hold, a single instance is built once when the class loads and is reused.
     */
    private static final CameraNewFragment$$Lambda$12 instance = new CameraNewFragment$$Lambda$12();

    private CameraNewFragment$$Lambda$12() {
    }

    public static Function lambdaFactory$() {
        // Returns the same object on every call rather than allocating a new one.
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // Input must be a CreationMelribex; any other type throws ClassCastException.
        return CameraNewFragment.lambda$captureVideo$12((CreationMelribex) obj);
    }
}
