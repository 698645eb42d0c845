package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Each CreationMelribex emitted goes to access$7600 with the activity captured at creation; a new
 * wrapper is built per factory call.
 */
final class AddMomentsActivity$$Lambda$46 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$46(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$46(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$7600(this.arg$1, (CreationMelribex) obj);
    }
}
