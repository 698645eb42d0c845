/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that discards each emitted item
 * and calls access$10400 with the activity alone.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$76 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$76(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new instance tied to the given activity.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$76(activity);
    }

    @Override
    public final void call(Object obj) {
        FinishMelribexCoverImageActivity.access$10400(this.activity);
    }
}
