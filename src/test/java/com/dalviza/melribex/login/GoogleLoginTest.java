/*
 * Drives Google sign-in on the login and landing screens without Play services. Where a test needs
 * a signed-in account, it calls startGoogleLogin and then hands onActivityResult a result intent
 * built as the sign-in would return it. TestBackend answers the app's authenticate and register
 * requests, and each test starts logged out with a device token. A known account logs in, and an
 * unknown one (404) is registered and opens the main screen. A dismissed sign-in goes to email
 * sign-up, and clicking the Google button falls back or warns, because Play services are absent.
 */
package com.dalviza.melribex.login;

import android.app.Activity;
import android.content.Intent;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.registration.RegistrationRealNameActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.dalviza.melribex.login.AccountFlow.click;
import static com.dalviza.melribex.login.AccountFlow.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: Google sign-in. Play services (the account picker and its sign-in result) can't run here:
 * the tests go up to that boundary, and from the sign-in result it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * Request code passed along with each sign-in result to onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 9003;

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        AccountFlow.loggedOut();
        Prefs.setFgAccessToken("device-token");
    }

    @After
    public void leaveLoggedOut() {
        AuthApi.logout();
    }

    @Test
    public void googleSignInResultLogsInWithItsToken() throws Exception {
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // startGoogleLogin comes first, as on a device, and the result is then delivered by hand.
        login.loginHelper.startGoogleLogin();
        login.onActivityResult(GOOGLE_SIGN_IN, Activity.RESULT_OK, signedIn());
        // Lets the authenticate request's answer reach the main thread before the checks run.
        ShadowLooper.idleMainLooper();

        // The account's ID token goes as gpAccessToken and its email as the login.
        final JsonNode body = Json.getMapper().readTree(backend.last("POST /v2/users/authenticate").getBody().readUtf8());
        assertEquals("google-id-token", body.get("gpAccessToken").asText());
        assertEquals("ann@example.org", body.get("login").asText());
        assertTrue(AuthApi.isLoggedIn());
        assertEquals("user-token", Prefs.getFgAccessToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unknownGoogleAccountIsRegisteredAndOpensMain() throws Exception {
        // A 404 on authenticate makes the app register the account instead, so a second route
        // answers that request.
        backend.on("POST /v2/users/authenticate", 404, TestBackend.error("NOT_FOUND", "no such user"))
               .on("POST /v2/users", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"new-user-token\"}"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.loginHelper.startGoogleLogin();
        login.onActivityResult(GOOGLE_SIGN_IN, Activity.RESULT_OK, signedIn());
        ShadowLooper.idleMainLooper();

        // Registration reuses the signed-in account: its display name, its email and the same ID
        // token.
        final JsonNode body = Json.getMapper().readTree(backend.last("POST /v2/users").getBody().readUtf8());
        assertEquals("Ann Example", body.get("name").asText());
        assertEquals("ann@example.org", body.get("email").asText());
        assertEquals("google-id-token", body.get("gpAccessToken").asText());
        assertTrue(AuthApi.isLoggedIn());
        assertEquals("new-user-token", Prefs.getFgAccessToken());
        // After registering, the login screen opens the main screen itself and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void dismissedGoogleSignInGoesToEmailSignUp() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.loginHelper.startGoogleLogin();
        // A cancelled sign-in carries only a status, under the key the sign-in result uses, and no
        // account.
        login.onActivityResult(GOOGLE_SIGN_IN, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)));
        ShadowLooper.idleMainLooper();

        // The next screen started must be the name step of email sign-up, and no request may reach
        // the backend.
        follow(login, RegistrationRealNameActivity.class);
        assertFalse(AuthApi.isLoggedIn());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void withoutPlayServicesLandingFallsBackToEmailSignIn() {
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)).setup().get();

        // With no Play services under Robolectric, the Google button on the landing screen opens
        // the registration delegate instead.
        click(landing, R.id.google_login_account);

        follow(landing, RegistrationDelegateActivity.class);
    }

    @Test
    public void withoutPlayServicesLoginScreenSaysSo() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.google_login_account);

        // The login screen shows this toast text instead and stays open.
        assertEquals("google-play service not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    private static Intent signedIn() {
        // An account with ID token google-id-token and an expiry in seconds far past any clock;
        // the photo is null and no scopes are granted.
        final GoogleSignInAccount account = GoogleSignInAccount.create("g-1", "google-id-token", "ann@example.org",
                "Ann Example", "Ann", "Example", null, Long.MAX_VALUE / 1000, "g-1", Collections.emptySet());
        // Packed under the key the Play services sign-in result carries its account in, so the app
        // reads it as a successful sign-in.
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
