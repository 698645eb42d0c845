package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;

import rx.functions.Func1;

/**
 * Unwraps the melribex. It runs only after the presence filter has passed.
 */
final class AbstractCreationActivity$$Lambda$30 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$30 instance = new AbstractCreationActivity$$Lambda$30();

    private AbstractCreationActivity$$Lambda$30() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return ((Optional) x).get();
    }
}
