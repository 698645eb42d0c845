/*
 * Lets an RxJava stream call publishMelribex on the activity directly, rather than through one of
 * the access$ helpers used elsewhere.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

/**
 * Any emission triggers publishMelribex on the captured activity.
 */
final class FinishMelribexCoverImageActivity$$Lambda$77 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$77(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every call creates a separate instance, so each holds its own activity reference and the
     * emitted value is dropped.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$77(activity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.publishMelribex();
    }
}
