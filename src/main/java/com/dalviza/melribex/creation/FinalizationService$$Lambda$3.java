/*
 * A single shared Function, returned by getInstance, that maps a Throwable to its runtime class.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;


final /* synthetic */ class FinalizationService$$Lambda$3 implements Function {
    private static final FinalizationService$$Lambda$3 instance = new FinalizationService$$Lambda$3();

    private FinalizationService$$Lambda$3() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object throwable) {
        // The cast throws ClassCastException if the argument is not a Throwable.
        return ((Throwable) throwable).getClass();
    }
}
