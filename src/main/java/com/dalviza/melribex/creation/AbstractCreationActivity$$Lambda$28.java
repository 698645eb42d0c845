/*
 * Maps any item to the activity's currentMelribex Optional, read at call time and ignoring the
 * item; it is the first step of access$4700, followed by Lambda$29's presence filter and
 * Lambda$30's unwrap.
 */
package com.dalviza.melribex.creation;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$28 implements Func1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$28(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Func1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$28(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return this.arg$1.currentMelribex;
    }
}
