/*
 * Second filter in access$4800: passes positions of zero or more, so -1 is dropped here while 0
 * goes on to the upper-bound check in Lambda$26.
 */
package com.dalviza.melribex.creation;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$25 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$25 instance = new AbstractCreationActivity$$Lambda$25();

    private AbstractCreationActivity$$Lambda$25() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$5600((Number) x);
    }
}
