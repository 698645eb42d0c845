/*
 * Action1 that discards the value it receives and calls AddMomentsActivity.access$4900 on the
 * activity given to lambdaFactory$. Any emission therefore triggers that same step.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$8 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$8(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$8(addMomentsActivity);
    }

    @Override
    public final void call(Object obj) {
        AddMomentsActivity.access$4900(this.arg$1);
    }
}
