/*
 * Last step of access$5000: applies Lambdas.isNotNull to the Pair from Lambda$21, which
 * access$5400 may have set to null for an out-of-range position.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$22 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$22 instance = new AbstractCreationActivity$$Lambda$22();

    private AbstractCreationActivity$$Lambda$22() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return Lambdas.isNotNull((Pair) x);
    }
}
