package com.dalviza.melribex.creation;

import rx.Observable;

/**
 * Transformer that lets an item through only if a melribex is loaded when that item arrives.
 */
final class AbstractCreationActivity$$Lambda$7 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$7(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$7(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$4400(this.arg$1, (Observable) x);
    }
}
