/*
 * Rx action that casts each emission to a raw Pair and passes it with the captured activity to
 * access$6100; the types inside the pair are not checked here.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$24 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$24(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$24(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6100(this.arg$1, (Pair) obj);
    }
}
