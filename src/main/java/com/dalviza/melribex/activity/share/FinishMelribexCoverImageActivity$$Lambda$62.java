package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Holds the activity, so create builds a new instance each time rather than sharing one.
 */
final class FinishMelribexCoverImageActivity$$Lambda$62 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$62(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$62(activity);
    }

    @Override
    public final void call(Object obj) {
        // The item is cast to Melribex before access$9500; any other type throws
        // ClassCastException, while null passes the cast.
        FinishMelribexCoverImageActivity.access$9500(this.activity, (Melribex) obj);
    }
}
