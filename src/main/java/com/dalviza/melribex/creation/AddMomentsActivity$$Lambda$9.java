/*
 * Action1 that discards the value it receives and calls onBackPressed on the captured activity.
 * Any emission therefore has the same effect as a back press.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$9 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$9(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$9(addMomentsActivity);
    }

    @Override
    public final void call(Object obj) {
        this.arg$1.onBackPressed();
    }
}
