package com.dalviza.melribex.creation;

import rx.Observable;

/**
 * Transformer that replaces each item with the current melribex. Items are skipped while none is
 * loaded.
 */
public final class AbstractCreationActivity$$Lambda$11 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$11(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$11(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$4700(this.arg$1, (Observable) x);
    }
}
