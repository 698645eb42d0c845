/*
 * Function that maps a Throwable to its runtime Class, the same mapping used before a class name
 * is looked up.
 */
package com.dalviza.melribex.creation.finalize;

import com.annimon.stream.function.Function;


final /* synthetic */ class AbstractFinalizationService$$Lambda$3 implements Function {
    private static final AbstractFinalizationService$$Lambda$3 instance = new AbstractFinalizationService$$Lambda$3();

    private AbstractFinalizationService$$Lambda$3() {
    }

    public static Function get() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // The argument must be a Throwable; any other object makes the cast throw
        // ClassCastException.
        return ((Throwable) obj).getClass();
    }
}
