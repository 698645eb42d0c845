package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMelribexUploadOnSubscribe;

import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

final class UploadMelribexFunc implements Func1 {
    private final FinalizationState state;
    private final MelribexStatus status;
    private final Scheduler scheduler;
    private final Action1 action;

    private UploadMelribexFunc(final FinalizationState state, final MelribexStatus status, final rx.Scheduler scheduler, final Action1 action) {
        this.state = state;
        this.status = status;
        this.scheduler = scheduler;
        this.action = action;
    }

    public static Func1 create(final FinalizationState state, final MelribexStatus status, final rx.Scheduler scheduler, final Action1 action) {
        return new UploadMelribexFunc(state, status, scheduler, action);
    }

    /**
     * uploadComplete is read each time an item arrives. Before completion, the item is uploaded:
     * progress callbacks run on scheduler, events without a server melribex are dropped, and the
     * first result sets the flag. After completion, the melribex is fetched by cloud id instead,
     * so it is not uploaded again.
     */
    public final Object call(final Object o) {
        final CreationMelribex melribex = (CreationMelribex) o;
        return !this.state.uploadComplete ? rx.Observable.create(CreationMelribexUploadOnSubscribe.create(this.state.uploadApi, melribex, this.status)).observeOn(this.scheduler).doOnNext(ProgressAction.create(this.action)).filter(HasMelribexFilter.get()).doOnNext(MarkUploadCompleteAction.create(this.state)).map(UploadEventToPairFunc.get()) : this.state.melribexApi.getMelribexById(melribex.getCloudId()).map(PairWithMelribexFunc.create(melribex));
    }
}
