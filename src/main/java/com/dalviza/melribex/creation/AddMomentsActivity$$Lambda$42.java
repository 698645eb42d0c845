/*
 * Rx Action1 that takes a Pair and hands it to access$7300 along with two values fixed at
 * creation: the activity and a list.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$42 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * Captured once by lambdaFactory$, so every call passes this same list reference, not a
     * snapshot taken at emission time.
     */
    private final List arg$2;

    private AddMomentsActivity$$Lambda$42(AddMomentsActivity addMomentsActivity, List list) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = list;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, List list) {
        return new AddMomentsActivity$$Lambda$42(addMomentsActivity, list);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$7300(this.arg$1, this.arg$2, (Pair) obj);
    }
}
