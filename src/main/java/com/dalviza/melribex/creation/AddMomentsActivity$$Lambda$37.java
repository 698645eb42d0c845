package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Forwards each CreationMelribex to access$7000 with the captured activity; a value of another
 * type fails the cast before that call.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$37 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$37(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$37(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$7000(this.arg$1, (CreationMelribex) obj);
    }
}
