package com.dalviza.melribex.creation;

import rx.functions.Func1;

/**
 * Compares the index with the current melribex's moment count. It is false when none is loaded.
 */
final class AbstractCreationActivity$$Lambda$26 implements Func1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$26(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Func1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$26(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$5700(this.arg$1, (Number) x);
    }
}
