/*
 * Rx Action1 that forwards each emitted Pair to the static access$8100, together with the activity
 * captured by lambdaFactory$.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$54 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$54(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$54(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        // The cast checks only that the value is a Pair, so its contents reach access$8100
        // unexamined.
        AddMomentsActivity.access$8100(this.arg$1, (Pair) obj);
    }
}
