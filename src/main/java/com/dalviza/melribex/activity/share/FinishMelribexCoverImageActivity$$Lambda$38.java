/*
 * Receives each emitted User and forwards it, with the activity captured at creation, to the
 * activity's static lambda$onActivityResult$9 method.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$38 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$38(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Builds a new action on every call, each holding a strong reference to the given activity for
     * as long as the action itself is kept.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$38(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // An element that is not a User throws ClassCastException at the cast; null passes through
        // unchanged.
        FinishMelribexCoverImageActivity.lambda$onActivityResult$9(this.arg$1, (User) obj);
    }
}
