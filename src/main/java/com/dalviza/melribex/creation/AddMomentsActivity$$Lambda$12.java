/*
 * Rx action that ignores the value it receives and calls requestStoragePermission on the captured
 * activity, so any emission, null included, starts that request.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$12 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$12(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$12(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.requestStoragePermission();
    }
}
