/*
 * Unwraps the Optional that passed Lambda$17's presence filter in access$5100, yielding the Pair
 * of item and melribex; it relies on running after that filter.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$18 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$18 instance = new AbstractCreationActivity$$Lambda$18();

    private AbstractCreationActivity$$Lambda$18() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return ((Optional) x).get();
    }
}
