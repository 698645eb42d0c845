package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Writes each emitted value straight into the activity's melribex field. The latest emission
 * wins, and a null emission clears the field.
 */
final class AddMomentsActivityV2$$Lambda$5 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$5(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$5(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        this.activity.melribex = (CreationMelribex) obj;
    }
}
