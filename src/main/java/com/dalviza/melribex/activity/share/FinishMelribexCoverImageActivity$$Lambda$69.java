/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 taking a Throwable, which fits
 * the error callback of a subscription, and passes both to access$10000.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$69 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$69(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$69(activity);
    }

    @Override
    public final void call(Object obj) {
        // A non-Throwable item fails the cast with ClassCastException.
        FinishMelribexCoverImageActivity.access$10000(this.activity, (Throwable) obj);
    }
}
