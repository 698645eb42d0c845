/*
 * Turns each CharSequence into a String through String.valueOf, so a null input gives the text
 * "null" rather than an exception.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$2 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$2 INSTANCE = new MelribexDetailFragment$$Lambda$2();

    private MelribexDetailFragment$$Lambda$2() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return String.valueOf((CharSequence) obj);
    }
}
