/*
 * Func1 that turns each emitted CharSequence into a String with String.valueOf, from one shared
 * instance.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$5 implements Func1 {
    private static final MelribexDetailActivityV2$$Lambda$5 instance = new MelribexDetailActivityV2$$Lambda$5();

    private MelribexDetailActivityV2$$Lambda$5() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        // A null item becomes the string "null" rather than throwing, because
        // String.valueOf(Object) handles null that way.
        return String.valueOf((CharSequence) x$1);
    }
}
