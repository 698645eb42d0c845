package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Hands each emitted CreationMelribex, with the captured activity, to the moveToVideoTrimming
 * handler. The cast runs first, so a wrong type throws there.
 */
final class AddMomentsActivityV2$$Lambda$40 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$40(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$40(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        AddMomentsActivityV2.lambda$moveToVideoTrimming$38(this.activity, (CreationMelribex) obj);
    }
}
