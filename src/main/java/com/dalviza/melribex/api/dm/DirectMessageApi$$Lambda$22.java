/*
 * Func1 that discards its input and returns null, so mapping a stream through it keeps each
 * emission but replaces every value with null; one instance is shared.
 */
package com.dalviza.melribex.api.dm;

import rx.functions.Func1;

public final class DirectMessageApi$$Lambda$22 implements Func1 {
    private static final DirectMessageApi$$Lambda$22 instance = new DirectMessageApi$$Lambda$22();

    private DirectMessageApi$$Lambda$22() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return null;
    }
}
