/*
 * Func1 that maps each emitted Integer through the static access$4600; with nothing captured, one
 * instance is shared.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$9 implements Func1 {
    private static final MelribexDetailActivityV2$$Lambda$9 instance = new MelribexDetailActivityV2$$Lambda$9();

    private MelribexDetailActivityV2$$Lambda$9() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        // A non-Integer item throws ClassCastException, while a null passes the boxed cast
        // unchanged.
        return MelribexDetailActivityV2.access$4600((Integer) x$1);
    }
}
