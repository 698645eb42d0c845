/*
 * Rx Action1 that ignores the value it receives and calls the static access$7100 with the activity
 * captured by lambdaFactory$.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$38 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$38(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new wrapper that stays bound to the activity it was given.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$38(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$7100(this.arg$1);
    }
}
