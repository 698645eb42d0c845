/*
 * Func1 that ignores its input and returns what the static access$8100 produces, so every item
 * maps to that call's result.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$49 implements Func1 {
    /**
     * No captured state, so one instance is shared by all callers.
     */
    private static final MelribexDetailActivityV2$$Lambda$49 instance = new MelribexDetailActivityV2$$Lambda$49();

    private MelribexDetailActivityV2$$Lambda$49() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        return MelribexDetailActivityV2.access$8100();
    }
}
