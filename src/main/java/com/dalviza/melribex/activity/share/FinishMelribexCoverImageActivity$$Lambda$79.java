/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that ignores each emitted item
 * and calls access$10700 with the activity only.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$79 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$79(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * A new instance is built on each call.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$79(activity);
    }

    @Override
    public final void call(Object obj) {
        FinishMelribexCoverImageActivity.access$10700(this.activity);
    }
}
