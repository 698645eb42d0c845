/*
 * Robolectric tests that open the settings screen through SettingsScreen, tap rows by preference
 * key, then check Prefs, AuthApi, the test backend's recorded requests and the activities started.
 * Each test starts from MainFixtures.freshInstall with the rule's backend, and a test that needs a
 * session or QA mode sets it up itself before opening the screen. Dialog checks go through
 * MainFixtures.latestDialog: they read the message view and press an AlertDialog button, and the
 * main looper is idled after each press so the button's work has run.
 */
package com.dalviza.melribex.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.main.MainFixtures;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.Coachmark;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.dalviza.melribex.settings.SettingsScreen.fragment;
import static com.dalviza.melribex.settings.SettingsScreen.open;
import static com.dalviza.melribex.settings.SettingsScreen.shown;
import static com.dalviza.melribex.settings.SettingsScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the settings screen (PreferencesActivity with MainPreferenceFragment). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The server picked in the environment sheet; it must match the sheet's row text exactly,
     * since pickInSheet compares the whole label.
     */
    private static final String QA_URL = "https://api-qa.melribex.example";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        MainFixtures.freshInstall(backend);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; the cast means this
     * works only on support AlertDialogs.
     */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twentyTapsOnTheVersionTurnOnTheHiddenQaSettings() {
        final PreferencesActivity settings = open();
        assertFalse(shown(settings, "fg_pref_environment"));
        final TextView version = (TextView) settings.findViewById(R.id.lblVersion);

        // Nineteen taps must leave the QA rows hidden and QA mode off; the twentieth turns both
        // on, and a freshly opened screen then lists the HTTP debug row too, so the mode outlives
        // this activity.
        for (int i = 0; i < 19; i++) {
            version.performClick();
        }
        assertFalse(shown(settings, "fg_pref_environment"));
        assertFalse(Prefs.isQaModeEnabled());
        version.performClick();

        assertTrue(shown(settings, "fg_pref_environment"));
        assertTrue(Prefs.isQaModeEnabled());
        assertTrue(shown(open(), "fg_pref_enable_http_debug"));
    }

    @Test
    public void switchingTheEnvironmentLogsOutClearsSettingsAndRestartsOnTheNewServer() {
        MainFixtures.logIn();
        // Watermark is turned off first, so the later assert that it is on again shows the switch
        // reset settings to their defaults while keeping QA mode.
        Prefs.setQaModeEnabled(true);
        Prefs.setWatermarkEnabled(false);
        backend.on("POST /v2/users/logout", TestBackend.ok("{}"));
        final PreferencesActivity settings = open();

        tap(settings, "fg_pref_environment");
        // The environment row opens a sheet; picking the QA server there brings up a confirmation
        // that names that server.
        SettingsScreen.pickInSheet(MainFixtures.latestDialog().getWindow().getDecorView(), QA_URL);
        final Dialog confirm = MainFixtures.latestDialog();
        assertEquals(settings.getString(R.string.fg_string_confirm_switch_environment, QA_URL), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        // Confirming must call logout on the server, drop the session, move both the API and web
        // base URLs to QA, and relaunch FirstLaunchActivity from the application context.
        assertNotNull(backend.last("POST /v2/users/logout"));
        assertFalse(AuthApi.isLoggedIn());
        assertEquals(QA_URL, Prefs.getPlatformBaseUrl());
        assertEquals("https://web-qa.melribex.example", Prefs.getWebviewBaseUrl());
        assertTrue(Prefs.isQaModeEnabled());
        assertTrue(Prefs.isWatermarkEnabled());
        final Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void cancellingTheEnvironmentSwitchKeepsServerAndSession() {
        MainFixtures.logIn();
        Prefs.setQaModeEnabled(true);
        final String server = Prefs.getPlatformBaseUrl();
        final PreferencesActivity settings = open();

        tap(settings, "fg_pref_environment");
        SettingsScreen.pickInSheet(MainFixtures.latestDialog().getWindow().getDecorView(), QA_URL);
        // Cancelling the confirmation must leave the session and the server as they were and send
        // no logout request.
        press(MainFixtures.latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(AuthApi.isLoggedIn());
        assertEquals(server, Prefs.getPlatformBaseUrl());
        assertNull(backend.last("POST /v2/users/logout"));
    }

    @Test
    public void watermarkSwitchTakesTheUsernameSwitchWithIt() {
        final PreferencesActivity settings = open();
        assertTrue(shown(settings, "fg_pref_include_username"));

        // Turning the watermark off also turns off and hides the username switch, here and on a
        // newly opened screen; turning it back on restores both, with the username switch checked.
        tap(settings, "fg_pref_show_watermark");

        assertFalse(Prefs.isWatermarkEnabled());
        assertFalse(Prefs.isUsernameShown());
        assertFalse(shown(settings, "fg_pref_include_username"));
        assertFalse(shown(open(), "fg_pref_include_username"));

        tap(settings, "fg_pref_show_watermark");

        assertTrue(Prefs.isWatermarkEnabled());
        assertTrue(Prefs.isUsernameShown());
        assertTrue(shown(settings, "fg_pref_include_username"));
        assertTrue(((SwitchPreference) fragment(settings).findPreference("fg_pref_include_username")).isChecked());
    }

    @Test
    public void resetCoachmarksShowsSeenHintsAgain() {
        final PreferencesActivity settings = open();
        final View target = settings.findViewById(R.id.lblVersion);
        // A hint seen once does not show again after dismissal; the reset row must clear that
        // record so the same hint shows.
        final Coachmark hint = new Coachmark(settings, "MusicCamera-RecordButton", 0xffff0000, 0xffffffff)
                .addTarget(new Coachmark.Target(target).text(R.string.fg_string_reset_coachmarks));
        hint.show();
        assertTrue(hint.isShowing());
        hint.dismiss();
        hint.show();
        assertFalse(hint.isShowing());

        tap(settings, "fg_pref_reset_coachmarks");
        hint.show();

        assertTrue(hint.isShowing());
    }

    @Test
    public void loggedOutLogInRowOpensTheLogin() {
        final PreferencesActivity settings = open();
        // Without a session the log in/out row reads as log in, and tapping it starts
        // LoginActivity from the settings activity.
        final Preference row = fragment(settings).findPreference("fg_pref_log_in_out");
        assertEquals(settings.getString(R.string.fg_string_log_in), row.getTitle().toString());

        tap(settings, "fg_pref_log_in_out");

        final Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void confirmedLogOutEndsTheSessionOnTheServerAndRestarts() {
        MainFixtures.logIn();
        backend.on("POST /v2/users/logout", TestBackend.ok("{}"));
        final PreferencesActivity settings = open();
        assertEquals(settings.getString(R.string.fg_string_log_out),
                fragment(settings).findPreference("fg_pref_log_in_out").getTitle().toString());

        // With a session the same row reads as log out, asks for confirmation, then ends the
        // session on the server and restarts the app.
        tap(settings, "fg_pref_log_in_out");
        final Dialog confirm = MainFixtures.latestDialog();
        assertEquals(settings.getString(R.string.fg_string_confirm_logout), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertNotNull(backend.last("POST /v2/users/logout"));
        assertFalse(AuthApi.isLoggedIn());
        final Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void qaDebugOptionsSetTheirFlagsAndShowTheDeviceInfo() {
        MainFixtures.logIn();
        Prefs.setQaModeEnabled(true);
        final PreferencesActivity settings = open();

        // Both debug switches write their Prefs flags; the device info dialog must list the device
        // id from Prefs and user id 1001.
        tap(settings, "fg_pref_enable_http_debug");
        tap(settings, "fg_pref_enable_video_debug");
        assertTrue(Prefs.isHttpDebugEnabled());
        assertTrue(Prefs.isVideoDebugEnabled());

        tap(settings, "fg_pref_show_device_info");
        final String info = message(MainFixtures.latestDialog());
        assertTrue(info, info.contains("FG Device Id:\n  " + Prefs.getDeviceId()));
        assertTrue(info, info.contains("User Id:\n  1001"));
    }

    @Test
    public void faqRowOpensTheWebPageOnTheEnvironmentsSite() {
        final PreferencesActivity settings = open();

        // The FAQ row opens a view intent for the current environment's web base URL with /faq
        // appended.
        tap(settings, "fg_pref_faq");

        final Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Prefs.getWebviewBaseUrl() + "/faq", page.getDataString());
    }
}
