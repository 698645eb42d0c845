/*
 * Handles a revoke-access result for a GoogleLoginHelper: clears the saved user name, then hands
 * the status to the helper's revokeAccessCallback if one is set.
 */
package com.dalviza.melribex.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class RevokeAccessResultCallback implements ResultCallback {

  private final GoogleLoginHelper helper;

  private RevokeAccessResultCallback(GoogleLoginHelper helper) {
    this.helper = helper;
  }

  public static ResultCallback create(GoogleLoginHelper helper) {
    return new RevokeAccessResultCallback(helper);
  }

  @Override
  public final void onResult(Result r) {
    // The cast requires the result to be a Status.
    Status s = (Status) r;
    Prefs.clearGphUserName();
    helper.revokeAccessCallback.ifPresent(callback -> callback.call(s));

  }

}
