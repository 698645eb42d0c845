/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook SDK 3 (served SDK 4 lacks it): ties
 * Facebook sessions and dialog calls to an activity's life cycle. No session opens and no
 * dialog call can start here, so it only keeps a tracked call across saved state; no result
 * ever arrives for one.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCallKey";

    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PENDING_CALL_KEY, pendingCall != null);
    }

    public void onDestroy() {
        pendingCall = null;
    }
}
