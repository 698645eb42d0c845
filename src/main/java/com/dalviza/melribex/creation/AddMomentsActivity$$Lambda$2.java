/*
 * Rx action that casts each emission to GoogleSignInResult and hands it, with the captured
 * activity, to access$4400; an emission of another type throws ClassCastException before that call
 * is reached.
 */
package com.dalviza.melribex.creation;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$2 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$2(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$2(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$4400(this.arg$1, (GoogleSignInResult) obj);
    }
}
