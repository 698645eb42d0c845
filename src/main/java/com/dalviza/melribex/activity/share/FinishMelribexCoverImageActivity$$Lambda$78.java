/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that passes each emitted
 * ChatRoom, together with that activity, to access$10600.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.dm.ChatRoom;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$78 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$78(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$78(activity);
    }

    @Override
    public final void call(Object obj) {
        // A non-ChatRoom item throws ClassCastException, while a null item passes the cast and
        // reaches access$10600.
        FinishMelribexCoverImageActivity.access$10600(this.activity, (ChatRoom) obj);
    }
}
