/*
 * Transformer delegating to access$4900. Positions go through Lambda$14, which pairs valid ones
 * with their moment, then Lambda$23 keeps just the moment; autoSavePositionTakenRelay composes
 * this before Lambda$15.
 */
package com.dalviza.melribex.creation;

import rx.Observable;

final class AbstractCreationActivity$$Lambda$13 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$13(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$13(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$4900(this.arg$1, (Observable) x);
    }
}
