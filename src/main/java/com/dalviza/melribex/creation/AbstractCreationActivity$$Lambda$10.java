package com.dalviza.melribex.creation;

import rx.Observable;

/**
 * Transformer gating a stream on the current melribex having moments.
 */
final class AbstractCreationActivity$$Lambda$10 implements Observable.Transformer {
    private AbstractCreationActivity arg$1;

    @Override
    public final Object call(Object it) {
        return AbstractCreationActivity.access$4600(this.arg$1, (Observable) it);
    }
}
