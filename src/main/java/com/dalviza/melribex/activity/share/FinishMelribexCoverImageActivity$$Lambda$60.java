/*
 * Wraps a FinishMelribexCoverImageActivity as an RxJava Action1 that ignores each emitted item and
 * passes only the activity to access$9300.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$60 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$60(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new instance bound to the given activity, so no instances are shared
     * between subscriptions.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$60(activity);
    }

    @Override
    public final void call(Object obj) {
        FinishMelribexCoverImageActivity.access$9300(this.activity);
    }
}
