/*
 * Rx action with the shape of an error callback: it casts each value to Throwable and passes it
 * with the captured activity to access$6300; a value of another type throws ClassCastException.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$27 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$27(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$27(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6300(this.arg$1, (Throwable) obj);
    }
}
