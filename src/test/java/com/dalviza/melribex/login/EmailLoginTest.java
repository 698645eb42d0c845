/*
 * Drives the email login screens against the test backend and checks what reaches the server and
 * what the user then sees. Each test starts logged out with "device-token" stored as the access
 * token. It registers the backend's answer for a route, builds a screen, and types and taps
 * through AccountFlow, whose helpers idle the main looper after each step so that the request and
 * its outcome have landed before the assertions run. Recorded requests are read back by route to
 * check their body and headers, and the session is cleared again after every test.
 */
package com.dalviza.melribex.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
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
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.dalviza.melribex.login.AccountFlow.click;
import static com.dalviza.melribex.login.AccountFlow.follow;
import static com.dalviza.melribex.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: logging in with email and password from the landing screen, and asking for a password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        // Besides dropping any earlier session, this makes the login commands run inline, so a
        // login request and its result complete within the click that sends it.
        AccountFlow.loggedOut();
        // The authenticate request must carry this stored token in its X-Melribex-AccessToken
        // header, and a rejected login must leave it in place.
        Prefs.setFgAccessToken("device-token");
    }

    @After
    public void leaveLoggedOut() {
        // The session lives in statics for the whole JVM: later tests start logged out.
        AuthApi.logout();
    }

    @Test
    public void landingSignInLogsInAndOpensMain() throws Exception {
        // The answer holds a user and a new access token, so after login Prefs must hold
        // "user-token" in place of "device-token", and the user "ann".
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)).setup().get();

        click(landing, R.id.sign_in);
        // Sign in goes through RegistrationDelegateActivity, which starts LoginActivity; the
        // delegate's controller is kept so it can be paused and resumed after the login.
        final ActivityController<RegistrationDelegateActivity> delegate = follow(landing, RegistrationDelegateActivity.class);
        final LoginActivity login = follow(delegate.get(), LoginActivity.class).get();
        type(login, R.id.user_name, "ann@example.org");
        type(login, R.id.password, "secret12");
        click(login, R.id.login);

        final RecordedRequest request = backend.last("POST /v2/users/authenticate");
        final JsonNode body = Json.getMapper().readTree(request.getBody().readUtf8());
        assertEquals("ann@example.org", body.get("login").asText());
        assertEquals("secret12", body.get("password").asText());
        assertEquals("device-token", request.getHeader("X-Melribex-AccessToken"));
        assertTrue(login.isFinishing());
        assertTrue(AuthApi.isLoggedIn());
        assertEquals("user-token", Prefs.getFgAccessToken());
        assertEquals("ann", Prefs.getUser().getUsername());

        // Coming back to the delegate after the login screen finishes is played out by pausing and
        // resuming it; it must then start MainActivity and finish itself.
        delegate.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(delegate.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(delegate.get().isFinishing());
    }

    @Test
    public void blankPasswordIsAskedForAndNothingIsSent() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.user_name, "ann");
        // A password made only of spaces counts as blank: the screen shows its own error text and
        // sends nothing, so the backend records no request.
        type(login, R.id.password, "   ");
        click(login, R.id.login);

        final TextView error = login.findViewById(R.id.error_display);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.fg_string_please_enter_your_password), error.getText().toString());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void rejectedLoginShowsWrongCredentialsAndStaysLoggedOut() {
        // A 401 with an error body must produce the wrong-credentials toast, keep the login screen
        // open and leave the stored device token unchanged.
        backend.on("POST /v2/users/authenticate", 401, TestBackend.error("AUTHENTICATION_FAILED", "Bad login"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.user_name, "ann");
        type(login, R.id.password, "wrong-password");
        click(login, R.id.login);

        assertEquals(login.getString(R.string.fg_string_username_or_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AuthApi.isLoggedIn());
        assertEquals("device-token", Prefs.getFgAccessToken());
    }

    @Test
    public void failureEnvelopeDoesNotLogIn() {
        // Here the same error body is the answer without a status given; the screen then shows the
        // short network error instead of the wrong-credentials text, and no user is stored.
        backend.on("POST /v2/users/authenticate", TestBackend.error("AUTHENTICATION_FAILED", "Bad login"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.user_name, "ann");
        type(login, R.id.password, "wrong-password");
        click(login, R.id.login);

        assertEquals(login.getString(R.string.fg_string_error_network_short), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AuthApi.isLoggedIn());
        assertNull(Prefs.getUser());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndConfirms() {
        backend.on("POST /v2/users/self/forgot-password", TestBackend.ok("{}"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.forgot_password);
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_password_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        type(login, R.id.email, "ann@example.org");
        click(login, R.id.submit);

        // The reset request is form-encoded, so the @ in the address arrives as %40.
        assertEquals("login=ann%40example.org", backend.last("POST /v2/users/self/forgot-password").getBody().readUtf8());
        assertEquals(login.getString(R.string.fg_string_a_password_reset_instructions_emailed), AccountFlow.dialogMessage());
    }

    @Test
    public void forgotPasswordShowsTheServerMessageOnError() {
        // On a 404 the dialog shows the message from the server's error body, not a fixed string.
        backend.on("POST /v2/users/self/forgot-password", 404, TestBackend.error("NOT_FOUND", "No such user"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.forgot_password);
        type(login, R.id.email, "nobody@example.org");
        click(login, R.id.submit);

        assertEquals("No such user", AccountFlow.dialogMessage());
    }

    @Test
    public void backFromForgotPasswordReturnsToLogin() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.forgot_password);
        // Back while the reset form is shown switches to the login form and does not finish the
        // screen.
        login.onBackPressed();

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        assertFalse(login.isFinishing());
    }
}
