/*
 * Composing a stream through this delegates to access$4600, which filters items using access$6000
 * on the captured activity.
 */
package com.dalviza.melribex.creation;

import rx.Observable;

/**
 * Transformer gating a stream on the current melribex having moments.
 */
final class AbstractCreationActivity$$Lambda$10 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$10(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$10(abstractCreationActivity);
    }

    @Override
    public final Object call(Object it) {
        // The check runs per item, so items arriving before a melribex with moments loads are
        // dropped, not held back.
        return AbstractCreationActivity.access$4600(this.arg$1, (Observable) it);
    }
}
