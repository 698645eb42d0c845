/*
 * Rx Action1 that ignores its value and calls access$4700 with the activity captured at
 * construction.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$6 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$6(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$6(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        // Every emission calls it again, and nothing here limits it to a single call.
        AddMomentsActivity.access$4700(this.arg$1);
    }
}
