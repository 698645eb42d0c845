package com.dalviza.melribex.api.melribex;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;

/**
 * flatMaps each CreationMelribex into the finalize step. Because state is shared, emissions after
 * a successful finalize pass through unchanged.
 */
public final class FinalizeFlipagramsTransformer implements Observable.Transformer {
    private final FinalizationState state;
    private final Action1 action;
    private final Scheduler scheduler;

    private FinalizeFlipagramsTransformer(final FinalizationState state, final Action1 action, final rx.Scheduler scheduler) {
        this.state = state;
        this.action = action;
        this.scheduler = scheduler;
    }

    public static Observable.Transformer create(final FinalizationState state, final Action1 action, final rx.Scheduler scheduler) {
        return new FinalizeFlipagramsTransformer(state, action, scheduler);
    }

    /**
     * Raw types: the source must emit CreationMelribex, or a ClassCastException is thrown when an
     * item arrives.
     */
    public final Object call(final Object o) {
        return ((rx.Observable) o).flatMap(FinalizeMelribexFunc.create(this.state, this.action, this.scheduler));
    }
}
