/*
 * Drives email sign-up through real screens under Robolectric, with TestBackend answering the
 * availability check and the registration request with canned bodies and recording what was sent.
 * Each test starts logged out with a stored device token, so success shows as that token replaced
 * by the account's, and failure as that token kept. The full-journey test walks landing, delegate,
 * login, name, username and password in that order, then checks the fields sent and which screens
 * remain. The other tests start part-way through using the helpers at the end, which rely on each
 * step starting the next.
 */
package com.dalviza.melribex.login;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.registration.RegistrationPasswordActivity;
import com.dalviza.melribex.activity.registration.RegistrationRealNameActivity;
import com.dalviza.melribex.activity.registration.RegistrationUsernameActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.RecordedRequest;

import static com.dalviza.melribex.login.AccountFlow.click;
import static com.dalviza.melribex.login.AccountFlow.follow;
import static com.dalviza.melribex.login.AccountFlow.next;
import static com.dalviza.melribex.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: signing up by email, from the login screen through name, username and password to the new
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {
    /**
     * Canned success for the availability check with the flag true; tests reuse it wherever the
     * username step must pass, while the taken-username test swaps in false.
     */
    private static final String AVAILABLE = TestBackend.ok("{\"melribex_username\":true}");

    /**
     * Tests register routes with on and read what was sent with last, which the short-password
     * test expects to be null when no such request was made.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        // The device token set here is the baseline: a successful registration must replace it
        // with new-user-token, and a refused one must leave it.
        AccountFlow.loggedOut();
        Prefs.setFgAccessToken("device-token");
    }

    @After
    public void leaveLoggedOut() {
        // The session lives in statics for the whole JVM: later tests start logged out.
        AuthApi.logout();
    }

    @Test
    public void signUpFromTheLandingScreenRegistersAndEndsOnTheMainScreen() throws Exception {
        // Two routes are chained. The username step's availability check gets AVAILABLE, and the
        // password step's registration returns the new user with its own access token.
        backend.on("GET /v2/users/availability", AVAILABLE)
               .on("POST /v2/users", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"new-user-token\"}"));
        // Built from an explicit intent naming LandingActivity and taken through setup, so it is
        // resumed before the first click.
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)).setup().get();

        click(landing, R.id.sign_in);
        // The delegate is kept as a controller because the end of the test pauses and resumes it
        // to see what it does once the flow comes back.
        final ActivityController<RegistrationDelegateActivity> delegate = follow(landing, RegistrationDelegateActivity.class);
        // The sign-in tap opens the delegate, which in turn starts the login screen; follow takes
        // the screen the previous one started.
        final LoginActivity login = follow(delegate.get(), LoginActivity.class).get();
        click(login, R.id.sign_up);
        final RegistrationRealNameActivity realName = follow(login, RegistrationRealNameActivity.class).get();
        // Padded with spaces on purpose: the registration body must carry the name trimmed to Ann
        // Example.
        type(realName, R.id.registration_input_entry, "  Ann Example ");
        next(realName);
        final RegistrationUsernameActivity username = follow(realName, RegistrationUsernameActivity.class).get();
        type(username, R.id.registration_input_entry, "ann");
        next(username);
        final RegistrationPasswordActivity password = follow(username, RegistrationPasswordActivity.class).get();
        type(password, R.id.registration_input_entry, "secret12");
        next(password);

        // The username step asks the server about the typed name as a query parameter before it
        // moves on.
        assertEquals("/v2/users/availability?username=ann", backend.last("GET /v2/users/availability").getPath());
        final RecordedRequest registration = backend.last("POST /v2/users");
        // Decodes the registration request's JSON body to check each field the three steps
        // collected.
        final JsonNode body = Json.getMapper().readTree(registration.getBody().readUtf8());
        assertEquals("Ann Example", body.get("name").asText());
        assertEquals("ann", body.get("username").asText());
        assertEquals("secret12", body.get("password").asText());
        assertTrue(AuthApi.isLoggedIn());
        // The stored token is now the one from the registration response, not the device token set
        // in setUp.
        assertEquals("new-user-token", Prefs.getFgAccessToken());

        // afterFinishAffinity is handed every screen of the flow and must return the delegate, the
        // screen the rest of the test resumes.
        assertSame(delegate.get(), AccountFlow.afterFinishAffinity(landing, delegate.get(), login, realName, username, password));
        // The login screen and the name and username steps are all finishing by now.
        assertTrue(login.isFinishing() && realName.isFinishing() && username.isFinishing());
        // Pausing and resuming brings the delegate back to the front as at the end of the flow.
        // Resumed while logged in, it must start the main screen and finish.
        delegate.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(delegate.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(delegate.get().isFinishing());
    }

    @Test
    public void signUpFromTheLoginDialogOpensTheNameStepAndBackLeavesIt() {
        // Taps, as the user's, put the window in touch mode, where no view takes the focus
        // unless the layout asks for it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final LandingActivity host = Robolectric.buildActivity(LandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)).setup().get();
        // Shown over the landing screen with location MAIN. Executing pending transactions right
        // away attaches the dialog's view, so getView is not null on the next line.
        final LoginDialogFragment dialog = LoginDialogFragment.newInstance(LoginLocationType.MAIN);
        dialog.show(host.getSupportFragmentManager(), "login");
        host.getSupportFragmentManager().executePendingTransactions();

        dialog.getView().findViewById(R.id.login_sign_up).performClick();
        // Runs the work the click posted to the main looper, so the delegate's start is recorded
        // before follow looks for it.
        ShadowLooper.idleMainLooper();

        // From the dialog, the flow goes through the delegate straight to the name step, without
        // the login screen in between.
        final RegistrationDelegateActivity delegate = follow(host, RegistrationDelegateActivity.class).get();
        final RegistrationRealNameActivity realName = follow(delegate, RegistrationRealNameActivity.class).get();

        // Robolectric answers getCurrentFocus with what the test sets: the window's focused view,
        // as a device answers.
        shadowOf(realName).setCurrentFocus(realName.getWindow().getDecorView().findFocus());
        // With the focus set as on a device, the back press must finish the name step.
        realName.onBackPressed();

        assertTrue(realName.isFinishing());
    }

    @Test
    public void blankNameDoesNotMoveOn() {
        // The name step needs no intent extras, so it is started on its own.
        final RegistrationRealNameActivity realName = startRealName();

        // A name of spaces alone counts as blank: the step starts nothing and shows the blank-name
        // message in its status line.
        type(realName, R.id.registration_input_entry, "   ");
        next(realName);

        assertNull(shadowOf(realName).getNextStartedActivity());
        assertEquals(realName.getString(R.string.fg_string_name_is_blank),
                ((TextView) realName.findViewById(R.id.registration_input_status)).getText().toString());
    }

    @Test
    public void takenUsernameIsShownAndDoesNotMoveOn() {
        // Availability false means the name is taken, so the step stays put and says so.
        backend.on("GET /v2/users/availability", TestBackend.ok("{\"melribex_username\":false}"));
        final RegistrationUsernameActivity username = startUsername();

        type(username, R.id.registration_input_entry, "ann");
        next(username);

        assertNull(shadowOf(username).getNextStartedActivity());
        assertEquals(username.getString(R.string.fg_string_username_is_taken), status(username));
    }

    @Test
    public void invalidUsernameShowsTheReason() {
        // A 400 with a field error on username is answered with the app's invalid-name message,
        // not the server's text bad characters.
        backend.on("GET /v2/users/availability", 400,
                "{\"success\":false,\"data\":{\"fieldErrors\":{\"username\":[\"bad characters\"]}}}");
        final RegistrationUsernameActivity username = startUsername();

        type(username, R.id.registration_input_entry, "ann");
        next(username);

        assertNull(shadowOf(username).getNextStartedActivity());
        assertEquals(username.getString(R.string.fg_string_invalid_user_name), status(username));
    }

    @Test
    public void usernameFieldTurnsSpacesIntoUnderscores() {
        final RegistrationUsernameActivity username = startUsername();

        // Traced: the leading space is dropped, the inner space becomes an underscore and the
        // exclamation mark is removed, so " ann b!" reads ann_b.
        type(username, R.id.registration_input_entry, " ann b!");

        assertEquals("ann_b", ((TextView) username.findViewById(R.id.registration_input_entry)).getText().toString());
    }

    @Test
    public void shortPasswordIsRefusedWithoutARequest() {
        final RegistrationPasswordActivity password = startPassword();

        // Seven characters with the spaces but five without, which is under the six-character
        // minimum. The length is therefore judged without the padding, and no registration is
        // sent.
        type(password, R.id.registration_input_entry, " abc12 ");
        next(password);

        assertEquals(password.getString(R.string.fg_string_err_your_password_must_be_at_least_6_chars), status(password));
        assertNull(backend.last("POST /v2/users"));
    }

    @Test
    public void refusedRegistrationShowsTheErrorAndStaysLoggedOut() {
        // A 409 with an error code: the dialog message must include the status, the password step
        // stays open, and the session and device token stay as they were.
        backend.on("POST /v2/users", 409, TestBackend.error("USERNAME_TAKEN", "taken"));
        final RegistrationPasswordActivity password = startPassword();

        type(password, R.id.registration_input_entry, "secret12");
        next(password);

        assertTrue(AccountFlow.dialogMessage().contains("409"));
        assertFalse(password.isFinishing());
        assertFalse(AuthApi.isLoggedIn());
        assertEquals("device-token", Prefs.getFgAccessToken());
    }

    /**
     * Reads the step's status line, where each registration step shows its error.
     */
    private static String status(android.app.Activity step) {
        return ((TextView) step.findViewById(R.id.registration_input_status)).getText().toString();
    }

    private static RegistrationRealNameActivity startRealName() {
        return Robolectric.buildActivity(RegistrationRealNameActivity.class).setup().get();
    }

    /**
     * Goes through the name step so the username step gets the name the way the flow passes it.
     * This needs the name step to start the username step on next.
     */
    private static RegistrationUsernameActivity startUsername() {
        final RegistrationRealNameActivity realName = startRealName();
        type(realName, R.id.registration_input_entry, "Ann Example");
        next(realName);
        return follow(realName, RegistrationUsernameActivity.class).get();
    }

    private static RegistrationPasswordActivity startPassword() {
        final RegistrationRealNameActivity realName = startRealName();
        // Starts the password step directly from a name step with the name and username already
        // given, so no availability check runs before it.
        RegistrationPasswordActivity.start(realName, "Ann Example", "ann", 1);
        return follow(realName, RegistrationPasswordActivity.class).get();
    }
}
