/*
 * Builds an annimon Stream Function that casts each Serializable input to a class given at
 * creation, for use as a typed mapping step.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;

import java.io.Serializable;

final class PreviewActivity$$Lambda$17 implements Function {

    private final Class type;

    private PreviewActivity$$Lambda$17(Class type) {
        this.type = type;
    }

    public static Function create(Class type) {
        return new PreviewActivity$$Lambda$17(type);
    }

    @Override
    public final Object apply(Object obj) {
        // Two casts apply: input that is not Serializable fails the first, and Class.cast throws
        // ClassCastException when the value is not an instance of type; null passes both.
        return this.type.cast((Serializable) obj);
    }

}
