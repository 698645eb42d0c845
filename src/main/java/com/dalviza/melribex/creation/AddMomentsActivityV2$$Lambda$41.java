/*
 * Action1 tied to one activity that calls hideCamera on it each time it fires.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$41 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$41(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$41(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is ignored, so every emission, null included, has the same effect on
        // the captured activity.
        this.activity.hideCamera();
    }
}
