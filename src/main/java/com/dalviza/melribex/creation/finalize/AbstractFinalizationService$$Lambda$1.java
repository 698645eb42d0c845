/*
 * Function that maps a Throwable to its runtime Class, so an error can be described by its type
 * before the class name is taken.
 */
package com.dalviza.melribex.creation.finalize;

import com.annimon.stream.function.Function;


final /* synthetic */ class AbstractFinalizationService$$Lambda$1 implements Function {
    private static final AbstractFinalizationService$$Lambda$1 instance = new AbstractFinalizationService$$Lambda$1();

    private AbstractFinalizationService$$Lambda$1() {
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
