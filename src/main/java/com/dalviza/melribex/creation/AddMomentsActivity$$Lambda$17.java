/*
 * Rx action that casts each emission to Boolean and passes it with the captured activity to
 * access$5800; a value of another type throws ClassCastException before that call.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$17 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$17(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$17(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$5800(this.arg$1, (Boolean) obj);
    }
}
