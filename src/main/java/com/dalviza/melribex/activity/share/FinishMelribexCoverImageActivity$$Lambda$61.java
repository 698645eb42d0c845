/*
 * Wraps a FinishMelribexCoverImageActivity as an RxJava Action1 that ignores each emitted item and
 * passes only the activity to access$9400.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$61 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$61(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$61(activity);
    }

    @Override
    public final void call(Object obj) {
        FinishMelribexCoverImageActivity.access$9400(this.activity);
    }
}
