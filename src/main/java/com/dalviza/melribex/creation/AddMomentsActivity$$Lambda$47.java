/*
 * Rx Action1 bound to one activity. It drops the emitted value and calls access$7700 with that
 * activity.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$47 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$47(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call makes a new wrapper, so separate activities never share one.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$47(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$7700(this.arg$1);
    }
}
