package com.dalviza.melribex.instagram;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Instagram;
import com.dalviza.melribex.util.Prefs;

/**
 * The app's link to the user's Instagram account: where the sign-in page is, and the access token
 * the sign-in left in the preferences.
 */
public class InstagramClient {

    private String accessToken = Prefs.getIgAccessToken();

    /**
     * Instagram's sign-in page for this app; it redirects with the access token in the URL
     * fragment.
     */
    public static String getAuthorizationUrl() {
        return Instagram.getUserAuthorizationTokenUrl(MelribexApplication.getAppContext(),
                R.string.ig_client_id, R.string.ig_redirect_uri, R.string.ig_auth_scopes);
    }

    /**
     * Takes up the token just stored in the preferences and records the account's user name.
     */
    public final void onAccessTokenChanged() {
        accessToken = Prefs.getIgAccessToken();
        if (accessToken != null) {
            Instagram.trackUsername(MelribexApplication.getAppContext(), accessToken);
        }
    }
}
