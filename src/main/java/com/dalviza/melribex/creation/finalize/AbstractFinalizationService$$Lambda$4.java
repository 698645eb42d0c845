/*
 * Function that maps a Class object to its fully qualified name, giving a text form of an error's
 * type.
 */
package com.dalviza.melribex.creation.finalize;

import com.annimon.stream.function.Function;


final /* synthetic */ class AbstractFinalizationService$$Lambda$4 implements Function {
    private static final AbstractFinalizationService$$Lambda$4 instance = new AbstractFinalizationService$$Lambda$4();

    private AbstractFinalizationService$$Lambda$4() {
    }

    public static Function get() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // The argument must be a Class; any other object makes the cast throw ClassCastException.
        return ((Class) obj).getName();
    }
}
