package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Action1;

/**
 * Applies each melribex emitted by CreationApi to the activity. It holds the activity until the
 * DESTROY unbind.
 */
final class AbstractCreationActivity$$Lambda$1 implements Action1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$1(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Action1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$1(abstractCreationActivity);
    }

    @Override
    public final void call(Object x) {
        AbstractCreationActivity.access$4000(this.arg$1, (CreationMelribex) x);
    }
}
