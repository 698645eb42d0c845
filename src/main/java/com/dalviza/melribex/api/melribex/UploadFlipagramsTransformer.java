package com.dalviza.melribex.api.melribex;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;

/**
 * flatMaps each CreationMelribex into either an upload or, once state says the upload completed,
 * a fetch of the existing cloud copy. Both paths emit a Pair of the local CreationMelribex and
 * the server Melribex.
 */
public final class UploadFlipagramsTransformer implements Observable.Transformer {
    private final FinalizationState state;
    private final MelribexStatus status;
    private final Scheduler scheduler;
    private final Action1 action;

    private UploadFlipagramsTransformer(final FinalizationState state, final MelribexStatus status, final rx.Scheduler scheduler, final Action1 action) {
        this.state = state;
        this.status = status;
        this.scheduler = scheduler;
        this.action = action;
    }

    public static Observable.Transformer create(final FinalizationState state, final MelribexStatus status, final rx.Scheduler scheduler, final Action1 action) {
        return new UploadFlipagramsTransformer(state, status, scheduler, action);
    }

    public final Object call(final Object o) {
        return ((rx.Observable) o).flatMap(UploadMelribexFunc.create(this.state, this.status, this.scheduler, this.action));
    }
}
