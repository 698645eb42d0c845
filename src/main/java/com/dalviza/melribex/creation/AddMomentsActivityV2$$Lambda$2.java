/*
 * Action1 bound to one activity that forwards each emitted GoogleSignInResult to access$4200. The
 * cast happens first, so a non-null item of any other type throws ClassCastException and the
 * handler is never reached.
 */
package com.dalviza.melribex.creation;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$2 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$2(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$2(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$4200(this.arg$1, (GoogleSignInResult) obj);
    }
}
