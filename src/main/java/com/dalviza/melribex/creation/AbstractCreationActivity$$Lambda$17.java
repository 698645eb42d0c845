/*
 * Shared stateless filter that follows Lambda$16 in access$5100: it passes an Optional only when
 * it holds a value, so Lambda$18's get() is not reached for an empty one.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$17 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$17 instance = new AbstractCreationActivity$$Lambda$17();

    private AbstractCreationActivity$$Lambda$17() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return ((Optional) x).isPresent();
    }
}
