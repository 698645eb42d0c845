/*
 * Maps Pair(position, melribex) to Pair(position, moment) via access$5400, or to null when the
 * position is negative or not below the moment count: with 2 moments, position 2 gives null.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$21 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$21 instance = new AbstractCreationActivity$$Lambda$21();

    private AbstractCreationActivity$$Lambda$21() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$5400((Pair) x);
    }
}
