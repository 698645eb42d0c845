/*
 * Transformer delegating to access$5000: positions are null-checked and paired with the current
 * melribex, access$5400 maps them to (position, moment) or null, and the result is checked again.
 */
package com.dalviza.melribex.creation;

import rx.Observable;

final class AbstractCreationActivity$$Lambda$14 implements Observable.Transformer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$14(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Observable.Transformer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$14(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        // For example, position 3 with 3 moments maps to null.
        return AbstractCreationActivity.access$5000(this.arg$1, (Observable) x);
    }
}
