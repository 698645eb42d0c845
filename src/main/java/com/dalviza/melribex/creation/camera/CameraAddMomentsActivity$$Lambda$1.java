/*
 * Adapts an Rx Action1 to the activity: each value passed to call is cast to GoogleSignInResult
 * and handed to onGoogleSignIn on the activity captured at creation.
 */
package com.dalviza.melribex.creation.camera;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$1
implements Action1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$1(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Action1 create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$1(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object object) {
        // A value of another type throws ClassCastException here, while null passes the cast and
        // reaches the activity as null.
        this.activity.onGoogleSignIn((GoogleSignInResult)object);
    }
}
