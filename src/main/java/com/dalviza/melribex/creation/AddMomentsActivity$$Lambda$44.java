package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Hands each CreationMelribex to access$7500 with the captured activity; a value of another type
 * throws ClassCastException at the cast.
 */
final class AddMomentsActivity$$Lambda$44 implements Consumer {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$44(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Consumer lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$44(addMomentsActivity);
    }

    @Override
    public void accept(Object obj) {
        AddMomentsActivity.access$7500(this.arg$1, (CreationMelribex) obj);
    }
}
