/*
 * Filter predicate for access$4600 that delegates to access$6000. That method maps currentMelribex
 * through getMoments (Lambda$8) and a non-empty check (Lambda$9), and gives false when nothing is
 * loaded.
 */
package com.dalviza.melribex.creation;

import rx.functions.Func1;

/**
 * Ignores the item and reports whether the current melribex has moments.
 */
final class AbstractCreationActivity$$Lambda$31 implements Func1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$31(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Func1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$31(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$6000(this.arg$1);
    }
}
