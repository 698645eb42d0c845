package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.CreationManagerFinalizeFunc;
import com.dalviza.melribex.creation.CreationManagerPreFinalizeAction;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

final class FinalizeMelribexFunc implements Func1 {
    private final FinalizationState state;
    private final Action1 action;
    private final Scheduler scheduler;

    private FinalizeMelribexFunc(final FinalizationState state, final Action1 action, final rx.Scheduler scheduler) {
        this.state = state;
        this.action = action;
        this.scheduler = scheduler;
    }

    public static Func1 create(final FinalizationState state, final Action1 action, final rx.Scheduler scheduler) {
        return (Func1)new FinalizeMelribexFunc(state, action, scheduler);
    }

    public final Object call(final Object o) {
        final CreationMelribex melribex = (CreationMelribex) o;
        // The flag is read per item. Once finalized, the melribex passes through unchanged.
        // Otherwise the pre-finalize action runs, creationManager finalizes on scheduler while
        // reporting to action, and each result marks state finalized.
        return this.state.finalized ? Observable.just(melribex) : Observable.just(melribex).doOnNext(CreationManagerPreFinalizeAction.get()).flatMap(CreationManagerFinalizeFunc.create(this.state.creationManager, this.scheduler, this.action)).doOnNext(MarkFinalizedAction.create(this.state));
    }
}
