/*
 * First filter in access$4800: applies Lambdas.isNotNull to each position before Lambda$25 calls
 * intValue and Lambda$26 compares it with the moment count.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$24 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$24 instance = new AbstractCreationActivity$$Lambda$24();

    private AbstractCreationActivity$$Lambda$24() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return Lambdas.isNotNull((Number) x);
    }
}
