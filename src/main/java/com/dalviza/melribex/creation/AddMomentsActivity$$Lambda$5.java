package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$5 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$5(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$5(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        // Stores the emitted value straight into the activity's melribex field, replacing any
        // earlier one; a null emission clears it.
        this.arg$1.melribex = (CreationMelribex) obj;
    }
}
