/*
 * Action1 tied to one activity that runs the activity's static onCreate handler for it each time
 * it fires.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$6 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$6(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$6(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is discarded and only the captured activity reaches the handler, so
        // every emission, null included, has the same effect.
        AddMomentsActivityV2.lambda$onCreate$2(this.activity);
    }
}
