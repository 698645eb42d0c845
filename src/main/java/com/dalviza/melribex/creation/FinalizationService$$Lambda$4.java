/*
 * A single shared Function, returned by getInstance, that maps a Class to its fully qualified
 * name.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;


final /* synthetic */ class FinalizationService$$Lambda$4 implements Function {
    private static final FinalizationService$$Lambda$4 instance = new FinalizationService$$Lambda$4();

    private FinalizationService$$Lambda$4() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object type) {
        // For example, String.class gives "java.lang.String".
        return ((Class) type).getName();
    }
}
