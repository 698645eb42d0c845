package com.dalviza.melribex.creation;

import rx.Observable;

/**
 * Transformer that keeps only indices valid for the current melribex. It checks again at every
 * emission.
 */
final class AbstractCreationActivity$$Lambda$12 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$12(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$12(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$4800(this.arg$1, (Observable) x);
    }
}
