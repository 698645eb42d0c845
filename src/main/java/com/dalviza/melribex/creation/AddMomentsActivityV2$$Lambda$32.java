package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Forwards each emitted CreationMelribex to the activity through access$6300; differs from
 * Lambda$31 only in the handler it reaches.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$32 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$32(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$32(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$6300(this.arg$1, (CreationMelribex) obj);
    }
}
