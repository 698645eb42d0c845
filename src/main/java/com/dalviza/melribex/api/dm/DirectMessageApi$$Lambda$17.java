/*
 * Func1 that ignores its input and always returns Boolean true, so any emitted item maps to true;
 * one shared instance is reused.
 */
package com.dalviza.melribex.api.dm;

import rx.functions.Func1;

public final class DirectMessageApi$$Lambda$17 implements Func1 {
    private static final DirectMessageApi$$Lambda$17 instance = new DirectMessageApi$$Lambda$17();

    private DirectMessageApi$$Lambda$17() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Boolean.valueOf(true);
    }
}
