/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that receives Melribex items
 * from a stream.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$68 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$68(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a fresh instance each time, so every subscription carries its own reference to the
     * activity it was created with, which keeps that activity reachable while the action is held.
     */
    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$68(activity);
    }

    @Override
    public final void call(Object obj) {
        // Each Melribex goes with the activity to access$9900; other item types fail the cast.
        FinishMelribexCoverImageActivity.access$9900(this.activity, (Melribex) obj);
    }
}
