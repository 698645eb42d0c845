/*
 * Robolectric tests for the share settings, reached by tapping the share row on the settings
 * screen, which starts a second PreferencesActivity holding SocialAccountsPreferenceFragment. Each
 * test opens it from a fresh install and sets any linked-account Prefs before opening. It then
 * taps switches and checks Prefs and the activities started.
 */
package com.dalviza.melribex.settings;

import android.content.Intent;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.TwitterAuthActivity;
import com.dalviza.melribex.fragment.preference.SocialAccountsPreferenceFragment;
import com.dalviza.melribex.main.MainFixtures;
import com.dalviza.melribex.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalviza.melribex.settings.SettingsScreen.fragment;
import static com.dalviza.melribex.settings.SettingsScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the share settings (SocialAccountsPreferenceFragment), reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountsSettingsTest {
    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        MainFixtures.freshInstall(backend);
    }

    private static PreferencesActivity openShareSettings() {
        final PreferencesActivity settings = SettingsScreen.open();
        tap(settings, "fg_pref_share_settings");
        // The share row starts another PreferencesActivity; follow is given the settings activity
        // and returns the new one.
        return MainFixtures.follow(settings, PreferencesActivity.class).get();
    }

    private static SwitchPreference row(PreferencesActivity share, String key) {
        // Each share row is a SwitchPreference, so the cast fails if a key names another kind of
        // row.
        return (SwitchPreference) fragment(share).findPreference(key);
    }

    @Test
    public void shareSettingsShowTheLinkedAccountsAndUnlinkFacebook() {
        // A Facebook token and a Google user name make those switches checked and make the Google
        // row's summary show the name; Twitter, given nothing, stays off.
        Prefs.setFbAccessToken("fb-token");
        Prefs.setGphUserName("ann@example.org");

        final PreferencesActivity share = openShareSettings();

        assertTrue(fragment(share) instanceof SocialAccountsPreferenceFragment);
        assertTrue(row(share, "fg_pref_share_facebook").isChecked());
        assertFalse(row(share, "fg_pref_share_twitter").isChecked());
        assertTrue(row(share, "fg_pref_share_google").isChecked());
        assertEquals("ann@example.org", row(share, "fg_pref_share_google").getSummary().toString());

        // Switching Facebook off clears the stored token on the spot, with no activity started.
        tap(share, "fg_pref_share_facebook");

        assertFalse(Prefs.hasFbAccessToken());
        assertFalse(row(share, "fg_pref_share_facebook").isChecked());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void turningTwitterOnStartsItsSignIn() {
        final PreferencesActivity share = openShareSettings();

        // Switching Twitter on starts TwitterAuthActivity for a result.
        tap(share, "fg_pref_share_twitter");

        final Intent next = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(TwitterAuthActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedTwitterSignInShowsItsError() throws InterruptedException {
        final PreferencesActivity share = openShareSettings();
        tap(share, "fg_pref_share_twitter");
        final Intent next = shadowOf(share).getNextStartedActivityForResult().intent;

        // The request-token call goes to the local server, which answers it with a failure.
        System.setProperty("twitter4j.oauth.requestTokenURL", Prefs.getPlatformBaseUrl() + "/oauth/request_token");
        try {
            // The sign-in activity is built from the intent the switch sent, and the test waits
            // until an AlertDialog is the latest dialog.
            Robolectric.buildActivity(TwitterAuthActivity.class, next).setup();
            Screens.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            // Cleared in finally so the redirected URL cannot leak into later tests in the same
            // JVM, even when the wait fails.
            System.clearProperty("twitter4j.oauth.requestTokenURL");
        }

        assertEquals("Could not sign in with Twitter", ((TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
