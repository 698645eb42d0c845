/*
 * Rx Action1 bound to one activity that passes each emitted List to access$8200 along with that
 * activity.
 */
package com.dalviza.melribex.creation;

import java.util.List;

import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$56 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$56(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$56(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        // A non-List emission throws ClassCastException at the cast, while null passes through to
        // access$8200.
        AddMomentsActivity.access$8200(this.arg$1, (List) obj);
    }
}
