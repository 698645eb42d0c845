/*
 * Settings screen with three switches that link or unlink the Facebook, Twitter and Google
 * accounts used for sharing. onCreate loads the preference XML, wires a change listener on each
 * switch, and registers login callbacks (a Facebook login observable and the Google helper's
 * callbacks) that lead to the matching refresh method. Each refresh method rereads stored
 * credentials from Prefs and sets the switch's checked state and summary to match. Each listener
 * first checks connectivity and rejects the change when offline. Results from the sign-in
 * activities arrive in onActivityResult, which passes them to the Facebook API and the Google
 * helper before handling Twitter's request code.
 */
package com.dalviza.melribex.fragment.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TwitterAuthActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.creation.model.album.Picasa;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.GoogleLoginHelper;
import com.dalviza.melribex.util.SignOutResultCallback;
import com.dalviza.melribex.util.Prefs;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.Auth;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SocialAccountsPreferenceFragment extends PreferenceFragment {

    FacebookApi facebookApi;
    SwitchPreference facebookPref;
    private SwitchPreference twitterPref;

    private SwitchPreference googlePref;
    GoogleLoginHelper googleLoginHelper;

    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.share_prefs);

        facebookApi = new FacebookApi();
        // The subscription is kept so onDestroy can end it, and it is observed on the main thread
        // because refreshFacebookPref changes UI state.
        subscription = facebookApi.createLoginObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> refreshFacebookPref());

        // These casts need addPreferencesFromResource to have run already, and they expect
        // share_prefs to define each key as a SwitchPreference.
        facebookPref = (SwitchPreference) findPreference("fg_pref_share_facebook");
        twitterPref = (SwitchPreference) findPreference("fg_pref_share_twitter");
        googlePref = (SwitchPreference) findPreference("fg_pref_share_google");

        facebookPref.setSummary(Prefs.getFbUserName());
        facebookPref.setChecked(Prefs.hasFbAccessToken());
        // Returning false from this listener rejects the toggle, so the switch keeps its previous
        // state.
        facebookPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = Boolean.class.cast(newValue);
            if (!checkInternetConnection()) {
                return false;
            }
            // Turning the switch off clears the SDK's current token and profile and the stored
            // credentials, then returns true to accept the change.
            if (!isChecked) {
                AccessToken.setCurrentAccessToken(null);
                Profile.setCurrentProfile(null);
                Prefs.clearFacebookCredentials();
                return true;
            } else {
                // Turning the switch on only starts the login flow and keeps it off. The login
                // observable later calls refreshFacebookPref, which checks the switch only if a
                // token was stored.
                facebookApi.loginManager.logInWithReadPermissions(SocialAccountsPreferenceFragment.this, FacebookApi.READ_PERMISSIONS);
                facebookPref.setChecked(false);
                return false;
            }
        });
        refreshFacebookPref();

        twitterPref.setSummary(Prefs.getTwitterUserName());
        twitterPref.setChecked(Prefs.hasTwitterAccessToken());
        twitterPref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (!checkInternetConnection()) {
                return false;
            }
            if (Boolean.FALSE.equals(newValue)) {
                Prefs.clearTwitterCredentials();
                refreshTwitterPref();
            } else {
                // The auth activity is started only when Prefs.hasIgAccessToken() is false. The
                // switch is accepted as on either way, and onActivityResult turns it back off if
                // request 200 does not return RESULT_OK.
                if (!Prefs.hasIgAccessToken()) {
                    // 200: Twitter auth request code
                    Activities.startActivityForResult(getActivity(), new Intent(getActivity(), TwitterAuthActivity.class), 200);
                }
            }
            return true;
        });
        refreshTwitterPref();

        // All four helper callbacks refresh the Google switch. They are set before buildClient so
        // that no result arrives without a handler.
        GoogleLoginHelper helper = new GoogleLoginHelper((FragmentActivity) getActivity(), Picasa.scopes);
        helper.connectionFailedCallback = Optional.of(o -> refreshGooglePref());
        GoogleLoginHelper configuredHelper = helper.setSignInResultCallback(o -> refreshGooglePref());
        configuredHelper.signOutCallback = Optional.of(o -> refreshGooglePref());
        configuredHelper.revokeAccessCallback = Optional.of(o -> refreshGooglePref());
        googleLoginHelper = configuredHelper;
        googleLoginHelper.buildClient();

        googlePref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (!checkInternetConnection()) {
                return false;
            }
            if (Boolean.FALSE.equals(newValue)) {
                GoogleLoginHelper loginHelper = googleLoginHelper;
                // The sign-out result goes to a callback built from the helper. The switch shows
                // off until a refresh rereads the stored user name.
                Auth.GoogleSignInApi.signOut(loginHelper.apiClient).setResultCallback(SignOutResultCallback.create(loginHelper));
            } else {
                // 2301: Google sign-in request code
                startActivityForResult(googleLoginHelper.getSignInIntent(), 2301);
            }
            return true;
        });
        refreshGooglePref();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the login observable from calling refreshFacebookPref on a destroyed fragment.
        subscription.unsubscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        googleLoginHelper.checkPendingSignIn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, all three switches are synced with stored credentials,
        // since otherwise they change only through listeners and callbacks.
        if (!hidden) {
            refreshFacebookPref();
            refreshTwitterPref();
            refreshGooglePref();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches both handlers before the request-code checks, including request
        // 2301, which has no case of its own below.
        facebookApi.onActivityResult(requestCode, resultCode, data);
        googleLoginHelper.handleSignInIntent(data);

        // For example, if the Twitter auth activity returns RESULT_CANCELED, the switch that the
        // listener accepted as on is unchecked again.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    twitterPref.setChecked(false);
                    break;
            }
            return;
        }

        switch (requestCode) {
            case 200:
                refreshTwitterPref();
                break;
            default:
                break;
        }
    }

    /**
     * Update Facebook UI state from the currently logged in state.
     */
    final void refreshFacebookPref() {
        if (Prefs.hasFbAccessToken()) {
            facebookPref.setChecked(true);
            facebookPref.setSummary(Prefs.getFbUserName());
        } else {
            facebookPref.setChecked(false);
            facebookPref.setSummary("");
        }
    }

    /**
     * Update Twitter UI state from the currently logged in state.
     */
    final void refreshTwitterPref() {
        if (Prefs.hasTwitterAccessToken()) {
            twitterPref.setSummary(Prefs.getTwitterUserName());
            twitterPref.setChecked(true);
        } else {
            twitterPref.setSummary("");
            twitterPref.setChecked(false);
        }
    }

    /**
     * Update Google UI state from the currently logged in state.
     */
    final void refreshGooglePref() {
        // The Google state is taken from whether a stored user name exists, not from a token,
        // unlike the other two switches.
        String gphUserName = Prefs.getGphUserName();
        if (gphUserName != null) {
            googlePref.setChecked(true);
            googlePref.setSummary(gphUserName);
        } else {
            googlePref.setChecked(false);
            googlePref.setSummary("");
        }
    }

    final boolean checkInternetConnection() {
        if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
            // The dialog uses facebookPref's context, so this check needs onCreate to have found
            // the preferences. Returning false makes the calling listener reject the change.
            Dialogs.createAlertDialogByResIds(facebookPref.getContext(), R.string.fg_string_no_internet_connection, R.string.fg_string_check_connection)
                    .show();
            return false;
        }
        return true;
    }

}
