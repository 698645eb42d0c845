/*
 * Wraps an AddMomentsActivityV2 as an RxJava Action1 that runs the activity's back-press handling
 * each time it is called; instances come from lambdaFactory$.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$9 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$9(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$9(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // The emitted item is ignored, so only the event matters.
        this.arg$1.onBackPressed();
    }
}
