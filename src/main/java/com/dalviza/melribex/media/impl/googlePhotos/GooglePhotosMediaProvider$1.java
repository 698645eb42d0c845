/*
 * Listens for Google sign-in events on behalf of a GooglePhotosMediaProvider. A successful sign-in
 * saves the account email and starts an access-token fetch, and a token that arrives is stored on
 * the provider. A failed sign-in, sign-out or no saved account clears the saved email.
 */
package com.dalviza.melribex.media.impl.googlePhotos;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.GoogleLoginHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.TokenFetchTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;

class GooglePhotosMediaProvider$1 implements GoogleLoginHelper.Listener {
	GooglePhotosMediaProvider provider;

	GooglePhotosMediaProvider$1(GooglePhotosMediaProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void handleSignInResult(GoogleSignInResult result) {
		new StringBuilder("handleSignInResult:").append(result.isSuccess());
		if(result.isSuccess()) {
			String email = result.getSignInAccount().getEmail();
			Prefs.setGoogleEmail(email);
			GoogleLoginHelper helper = this.provider.loginHelper;
			// Checks the helper's own stored sign-in result, not the result passed in. When that
			// stored result failed, the optional error callback gets the first Picasa scope URI
			// and an auth exception instead of a token fetch starting.
			if (!helper.signInResult.isSuccess()) {
				helper.tokenErrorCallback.ifPresent(callback -> callback.call(Picasa.scopes[0].getScopeUri(),
						new GoogleAuthException("SignIn Failed so no token available")));
			} else {
				new TokenFetchTask(helper, "http://picasaweb.google.com/data").execute(new Void[0]);
			}
		} else {
			Prefs.clearGoogleEmail();
		}

	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		new StringBuilder("onConnectionFailed:").append(result);
	}

	@Override
	public final void onNoSavedAccount() {
		Prefs.clearGoogleEmail();
	}

	@Override
	public final void onTokenSuccess(String token) {
		// The provider keeps only the latest token; each success replaces it.
		this.provider.token = token;
	}

	@Override
	public final void onTokenFail(GoogleAuthException authEx) {
		Log.e("GPMediaProvider", "onTokenFail: " + authEx.getMessage());
	}

	@Override
	public final void onSignedOut() {
		Prefs.clearGoogleEmail();
	}
}
