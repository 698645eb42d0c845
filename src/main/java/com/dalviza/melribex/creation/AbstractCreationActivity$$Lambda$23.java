/*
 * Casts and takes the second half of a Pair(position, moment) produced by access$5000, so
 * access$4900 emits bare moments and the position is discarded.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$23 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$23 instance = new AbstractCreationActivity$$Lambda$23();

    private AbstractCreationActivity$$Lambda$23() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$5500((Pair) x);
    }
}
