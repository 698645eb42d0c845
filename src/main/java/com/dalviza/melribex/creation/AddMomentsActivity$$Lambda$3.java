/*
 * Rx two-argument action that discards its first argument and passes only the second, cast to
 * String, to access$4500 with the captured activity.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action2;

final /* synthetic */ class AddMomentsActivity$$Lambda$3 implements Action2 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$3(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action2 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$3(addMomentsActivity);
    }

    @Override
    public void call(Object obj, Object obj2) {
        // The first argument is ignored, so its type and value never matter here.
        AddMomentsActivity.access$4500(this.arg$1, (String) obj2);
    }
}
