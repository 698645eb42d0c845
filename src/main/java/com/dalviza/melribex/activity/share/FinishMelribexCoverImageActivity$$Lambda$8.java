/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that ignores each emitted item
 * and calls access$4900 with the activity only.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$8 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$8(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$8(activity);
    }

    @Override
    public final void call(Object obj) {
        // The item is never read, so null and values of any type are accepted.
        FinishMelribexCoverImageActivity.access$4900(this.activity);
    }
}
