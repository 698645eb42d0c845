/*
 * Shared filter for streams of strings, returning Lambdas.isNotNull for each item; a non-String
 * input throws ClassCastException at the cast.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$$Lambda$22 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$22 instance = new MelribexDetailViewAdapter$$Lambda$22();

    private MelribexDetailViewAdapter$$Lambda$22() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull((String) obj);
    }
}
