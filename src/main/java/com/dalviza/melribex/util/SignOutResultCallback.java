/*
 * Handles a sign-out result for a GoogleLoginHelper: clears the saved user name, then hands the
 * status to signOutCallback, which setListener routes to Listener.onSignedOut.
 */
package com.dalviza.melribex.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SignOutResultCallback implements ResultCallback {

  private final GoogleLoginHelper helper;

  private SignOutResultCallback(GoogleLoginHelper helper) {
    this.helper = helper;
  }

  public static ResultCallback create(GoogleLoginHelper helper) {
    return new SignOutResultCallback(helper);
  }

  @Override
  public final void onResult(Result r) {
    // The cast requires the result to be a Status.
    Status s = (Status) r;
    Prefs.clearGphUserName();
    helper.signOutCallback.ifPresent(callback -> callback.call(s));
  }

}
