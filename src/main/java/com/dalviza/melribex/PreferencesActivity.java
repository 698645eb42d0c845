/*
 * Hosts one of three preference screens, picked by an integer intent extra, and shows the app
 * version beneath it. The main screen's fragment is handed two relays, and a third relay is fed by
 * a Google API client's connection callback. The three meet in a zip: once each has emitted its
 * next item, auto sign-in is disabled through that client. An emission on the relay given as
 * clearRelay also rebuilds the Google API client with the Credentials API, and that client's
 * connection feeds the third relay. Tapping the version label counts taps and turns on QA mode at
 * the twentieth.
 */
package com.dalviza.melribex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.credential_smart_lock.SmartLockAbstractListener;
import com.dalviza.melribex.fragment.preference.ABTestPreferenceFragment;
import com.dalviza.melribex.fragment.preference.MainPreferenceFragment;
import com.dalviza.melribex.fragment.preference.SocialAccountsPreferenceFragment;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tuple3;
import com.dalviza.melribex.view.Menus;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PreferencesActivity extends RxBaseActivity implements View.OnClickListener {

    /**
     * Starts this screen from the given activity; the single-top flag reuses an instance already
     * at the top of the task instead of stacking a second one.
     */
    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, PreferencesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Activities.startActivity(activity, intent);
    }

    private MainPreferenceFragment mainFragment;
    private SocialAccountsPreferenceFragment socialAccountsFragment;
    private ABTestPreferenceFragment abTestFragment;

    /**
     * Handed to the main fragment as its logoutRelay; its emissions are the second input of the
     * zip that disables auto sign-in.
     */
    private PublishRelay<Void> shareSettingsRelay = PublishRelay.create();
    /**
     * Fed by SmartLockConnectionListener each time the Google API client connects; it is the first
     * input of the zip.
     */
    private PublishRelay<Void> smartLockRelay = PublishRelay.create();
    /**
     * Handed to the main fragment as its clearRelay; each emission both rebuilds the Google API
     * client and supplies the third zip input.
     */
    private PublishRelay<Void> abTestRelay = PublishRelay.create();

    TextView versionLabel;

    /**
     * Null until abTestRelay first emits, then replaced on every emission; the zip subscriber
     * reads whichever client is current when it fires.
     */
    GoogleApiClient googleApiClient;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);
        configureActionBar(false, true);

        // 0: share settings, 1: QA / A-B test settings, anything else: main settings
        int prefType = -1;
        if (getIntent() != null) {
            prefType = getIntent().getIntExtra("EXTRA_SUB_PREF_TYPE", -1);
        }

        // On recreation the fragment manager has already restored the fragment, so the reference
        // is picked up again and the main fragment is handed the relays. Each cast assumes the
        // intent still carries the same EXTRA_SUB_PREF_TYPE that chose the fragment.
        if (savedInstanceState != null) {
            final Fragment f = getFragmentManager().findFragmentById(R.id.preferences);
            if (prefType == 0) {
                socialAccountsFragment = (SocialAccountsPreferenceFragment) f;
            } else if (prefType == 1) {
                abTestFragment = (ABTestPreferenceFragment) f;
            } else {
                mainFragment = (MainPreferenceFragment) f;
                // Assigned again on every recreation so that the fragment emits into this activity
                // instance's relays, which are the ones the subscriptions below listen to.
                mainFragment.logoutRelay = shareSettingsRelay;
                mainFragment.clearRelay = abTestRelay;
            }
        } else {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (prefType == 0) {
                setTitle(R.string.fg_string_share_settings);
                socialAccountsFragment = new SocialAccountsPreferenceFragment();
                transaction.replace(R.id.preferences, socialAccountsFragment).commit();
            } else if (prefType == 1) {
                setTitle(R.string.fg_string_qa_ab_test_settings);
                abTestFragment = new ABTestPreferenceFragment();
                transaction.replace(R.id.preferences, abTestFragment).commit();
            } else {
                setTitle(R.string.fg_string_settings);
                mainFragment = new MainPreferenceFragment();
                mainFragment.logoutRelay = shareSettingsRelay;
                mainFragment.clearRelay = abTestRelay;
                transaction.replace(R.id.preferences, mainFragment).commit();
            }
        }

        versionLabel = (TextView) findViewById(R.id.lblVersion);
        // Placeholder shown while the package info is read off the main thread.
        versionLabel.setText("...");
        versionLabel.setOnClickListener(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... aVoid) {
                return getVersionLabel();
            }

            @Override
            protected void onPostExecute(final String label) {
                versionLabel.setText(label);
            }

            private String getVersionLabel() {
                final PackageInfo info;
                try {
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException exception) {
                    // Rethrown unchecked instead of producing a fallback label.
                    throw new RuntimeException(exception);
                }
                // For example, versionName "3.2" and versionCode 41 give the label "3.2 (41, 933,
                // )".
                return info.versionName + " (" + info.versionCode + ", 933, )";
            }
        }.execute();

        // The Play services auto-manage API lets an activity hold only one auto-managed client per
        // id, so any earlier client is released before a new one is built. The subscription ends
        // at DESTROY.
        abTestRelay.compose(bindUntilEvent(ActivityEvent.DESTROY))
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(o -> {
                       if (googleApiClient != null) {
                           googleApiClient.stopAutoManage(PreferencesActivity.this);
                       }
                       googleApiClient = new GoogleApiClient.Builder(PreferencesActivity.this)
                                   .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) new SmartLockConnectionListener())
                                   .enableAutoManage(this, connectionResult -> {
                                   })
                                   .addApi(Auth.CREDENTIALS_API)
                                   .build();
                   });

        // zip pairs emissions by position, so the nth disable call waits for the nth item from all
        // three relays, and surplus items from one relay stay buffered. For example, two logout
        // emissions plus one clear and one connection give a single call.
        Observable.zip(smartLockRelay, shareSettingsRelay, abTestRelay, Tuple3::of)
                  .compose(bindUntilEvent(ActivityEvent.DESTROY))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(o -> CredentialSmartLockHelper.disableAutoSignIn(googleApiClient));
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Forces the accept item visible on this screen, whatever the base class decided.
        Menus.setVisible(menu, R.id.menu_item_accept, true);
        return true;
    }

    @Override
    public final boolean handleAccept() {
        // Accepting only closes the screen; returning true reports the action as handled.
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with RESULT_OK closes the screen. Every result has
        // already been published to activityResults() by the super call.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    // Taps on the version label; 20 taps turn on QA mode
    private Integer qaClickCount = Integer.valueOf(0);

    @Override
    public void onClick(final View v) {
        if (v.equals(versionLabel)) {
            synchronized (qaClickCount) {
                qaClickCount++;

                // Taps 5, 10 and 15 only show a toast; taps past 20 match no branch and do nothing
                // more.
                if (qaClickCount == 5) {
                    Toasts.forMessage("Almost there").show();
                } else if (qaClickCount == 10) {
                    Toasts.forMessage("You can do it").show();
                } else if (qaClickCount == 15) {
                    Toasts.forMessage("Awwwwww yeah").show();
                } else if (qaClickCount == 20) {
                    Toasts.forMessage("Welcome to QA mode").show();
                    // The QA settings appear at once only when the main screen is the one
                    // displayed; the preference below is stored either way.
                    if (mainFragment != null) {
                        mainFragment.showQaSettings();
                    }
                    Prefs.setQaModeEnabled(true);
                }
            }
        }
    }

    private class SmartLockConnectionListener extends SmartLockAbstractListener {
        @Override
        public void onConnected(@Nullable final Bundle bundle) {
            // Signals a connection to the zip set up in onCreate; the bundle is ignored.
            smartLockRelay.call(null);
        }
    }
}
