/*
 * Rx action that ignores the value it receives and calls access$5200 with the captured activity,
 * so every emission, null included, triggers the same call.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$11 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$11(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$11(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$5200(this.arg$1);
    }
}
