/*
 * Rx Action1 that calls requestStoragePermission on the activity captured by lambdaFactory$,
 * whatever value it receives.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$49 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$49(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$49(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        // The emitted object is never read, so every emission, null included, reaches this call.
        this.arg$1.requestStoragePermission();
    }
}
