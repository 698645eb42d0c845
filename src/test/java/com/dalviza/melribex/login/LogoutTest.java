/*
 * Covers ending a session two ways: the log-out row in the settings, and a refused session found
 * when the current user is fetched. Each test starts logged in as the shared test user with
 * user-token, and TestBackend answers the logout and self requests. clickPreference finds a
 * preference's row in the settings list by identity and clicks it, and confirm presses the
 * positive button of the latest dialog, so a log-out test calls them in that order. A user who
 * logs out is restarted at FirstLaunchActivity, which goes on to the landing screen. A forced
 * logout goes to landing directly, with a message shown once.
 */
package com.dalviza.melribex.login;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: logging out from the settings, and the forced logout when the server refuses the session.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * The application, also used to see which activity the app starts from outside any screen.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AccountFlow.loggedOut();
        app = RuntimeEnvironment.getApplication();
        // Every test starts from a live session with token user-token; the logged-out test ends it
        // again first.
        AuthApi.logIn(app, Json.getMapper().readValue(AccountFlow.USER_JSON, User.class), "user-token", false);
    }

    @After
    public void leaveLoggedOut() {
        // The session lives in statics for the whole JVM: later tests start logged out.
        AuthApi.logout();
    }

    @Test
    public void logOutFromSettingsEndsTheSessionAndRestartsAtLanding() {
        backend.on("POST /v2/users/logout", TestBackend.ok("{}"));
        final PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        // Logged in, the row is titled log out, and clicking it opens a confirmation, which
        // confirm accepts.
        final Preference logInOut = clickPreference(settings, "fg_pref_log_in_out");
        assertEquals(settings.getString(R.string.fg_string_log_out), logInOut.getTitle().toString());
        confirm();

        // The server learns which session ends from the token in this header. Locally, the token
        // and the stored user are both gone afterwards.
        assertEquals("user-token", backend.last("POST /v2/users/logout").getHeader("X-Melribex-AccessToken"));
        assertFalse(AuthApi.isLoggedIn());
        assertNull(Prefs.getFgAccessToken());
        assertNull(Prefs.getUser());
        // The restart is started from the application, not from the settings screen, so it is read
        // from the app's shadow.
        final Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), restart.getComponent().getClassName());
        // Building FirstLaunchActivity from that intent shows where the restart leads: with no
        // session, it starts the landing screen.
        final FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class, restart).setup().get();
        assertEquals(LandingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedServerLogoutStillLogsOutLocally() {
        // A 500 from the server logout changes nothing locally: the session still ends and the app
        // still restarts.
        backend.on("POST /v2/users/logout", 500, TestBackend.error("SERVER_ERROR", "down"));
        final PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        clickPreference(settings, "fg_pref_log_in_out");
        confirm();

        assertFalse(AuthApi.isLoggedIn());
        assertNull(Prefs.getFgAccessToken());
        assertEquals(FirstLaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutUserGetsTheLoginScreenFromSettings() {
        // Ends the session setUp began, so the settings row reads log in.
        AuthApi.logout();
        final PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        final Preference logInOut = clickPreference(settings, "fg_pref_log_in_out");

        assertEquals(settings.getString(R.string.fg_string_log_in), logInOut.getTitle().toString());
        // Logged out, the click itself starts the login screen from the settings screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSessionForcesLogoutToLandingWithSessionExpired() {
        // A 403 on the current-user request counts as a refused session; the same request failing
        // with 500, in the next test, keeps the session.
        backend.on("GET /v2/users/self", 403, TestBackend.error("FORBIDDEN", "session expired"));
        final PreferencesActivity host = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        // The answer is handled once the main looper runs.
        AuthApi.fetchCurrentUser(host, null);
        ShadowLooper.idleMainLooper();

        assertFalse(AuthApi.isLoggedIn());
        assertNull(Prefs.getFgAccessToken());
        final Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        // Built from the started intent, the landing screen shows the session-expired message in a
        // dialog on setup.
        final ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class, landing).setup();
        assertEquals(app.getString(R.string.fg_string_oppenheimer_bug_message), AccountFlow.dialogMessage());

        confirm();
        // Clears the latest dialog so the check below only sees a dialog shown after the resume:
        // the message must not come back.
        ShadowDialog.reset();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherServerErrorsKeepTheSession() {
        backend.on("GET /v2/users/self", 500, TestBackend.error("SERVER_ERROR", "down"));
        final PreferencesActivity host = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        AuthApi.fetchCurrentUser(host, null);
        ShadowLooper.idleMainLooper();

        assertTrue(AuthApi.isLoggedIn());
        assertEquals("user-token", Prefs.getFgAccessToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Taps the preference's row in the settings list, as the user would. */
    private static Preference clickPreference(PreferencesActivity settings, String key) {
        // Lets the settings screen's fragment and list finish building before they are looked up.
        ShadowLooper.idleMainLooper();
        final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
        final Preference preference = fragment.findPreference(key);
        final ListView list = fragment.getView().findViewById(android.R.id.list);
        final ListAdapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Rows are matched by identity, since the list's items are the preferences themselves.
            // A key with no shown row falls through to the error below.
            if (adapter.getItem(position) == preference) {
                list.performItemClick(list, position, adapter.getItemId(position));
                // Runs what the click posted, such as showing the confirmation dialog, before the
                // caller looks for it.
                ShadowLooper.idleMainLooper();
                return preference;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static void confirm() {
        // The latest dialog must be a support AlertDialog. Its positive button accepts, and the
        // looper then runs what accepting started.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
