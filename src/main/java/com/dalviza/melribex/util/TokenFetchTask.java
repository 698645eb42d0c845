/*
 * Fetches an OAuth2 access token for one scope, using the account email from the helper's stored
 * sign-in result. The fetch runs on a background thread. A token reaches tokenCallback in
 * onPostExecute on the UI thread. A failure goes to tokenErrorCallback through runOnUiThread, and
 * null is returned so onPostExecute skips the success call.
 */
package com.dalviza.melribex.util;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

public class TokenFetchTask extends AsyncTask {

  final GoogleLoginHelper helper;
  final String scope;

  public TokenFetchTask(GoogleLoginHelper helper, String scope) {
    this.helper = helper;
    this.scope = scope;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return fetchToken();
  }

  @Override
  protected void onPostExecute(Object object) {
    String token = (String) object;
    if (token != null) {
      helper.tokenCallback.ifPresent(callback -> callback.call(scope, token));
    }

  }

  private String fetchToken() {
    GoogleAuthException error;
    try {
      // The scope is prefixed with "oauth2:" to form the token type string GoogleAuthUtil expects;
      // helper.signInResult must already be set.
      return GoogleAuthUtil
          .getToken(helper.activity,
              helper.signInResult.getSignInAccount().getEmail(), "oauth2:" + scope);
    } catch (GoogleAuthException ex) {
      error = ex;
    } catch (IOException ie) {
      // IO failures are wrapped so the error callback always receives a GoogleAuthException.
      error = new GoogleAuthException(ie);
    }
    // Report the failure on the UI thread
      helper.activity.runOnUiThread(() -> helper.tokenErrorCallback.ifPresent(callback ->
              callback.call(scope, error)));
    return null;
  }

}
