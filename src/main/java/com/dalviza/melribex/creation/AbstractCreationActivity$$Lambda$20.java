/*
 * Passes positions for which Lambdas.isNotNull holds; it is placed first in access$5000, ahead of
 * the pairing and access$5400's intValue call.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$20 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$20 instance = new AbstractCreationActivity$$Lambda$20();

    private AbstractCreationActivity$$Lambda$20() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return Lambdas.isNotNull((Number) x);
    }
}
