/*
 * Filter predicate for access$4400 that delegates to access$6100, which reads
 * currentMelribex.isPresent(). An item arriving after access$4300 cleared the field, or after a
 * null emission, is dropped.
 */
package com.dalviza.melribex.creation;

import rx.functions.Func1;

/**
 * Ignores the item and reports whether a melribex is loaded at that moment.
 */
final class AbstractCreationActivity$$Lambda$32 implements Func1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$32(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Func1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$32(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$6100(this.arg$1);
    }
}
