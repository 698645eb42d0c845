/*
 * Action1 holding one activity; each emission, whatever its value or type, calls showCamera on
 * that activity, so the item serves only as a trigger and null is accepted.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$11 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$11(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$11(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.showCamera();
    }
}
