package com.dalviza.melribex.login;

import android.content.Intent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.dalviza.melribex.login.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: Facebook sign-in. The Facebook login screen and the token it returns belong to the SDK:
 * the tests go up to its start, and on from the token it hands to the app's login helper.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private LoginActivity login;

    @Before
    public void setUp() {
        AccountFlow.loggedOut();
        Prefs.setFgAccessToken("device-token");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void leaveLoggedOut() {
        AuthApi.logout2();
    }

    @Test
    public void facebookButtonOpensTheFacebookLogin() {
        click(login, R.id.fb_login_account);

        final Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull(facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(login.loginHelper.facebookLoginPending);
    }

    @Test
    public void facebookTokenLogsInAndClosesLogin() throws Exception {
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));

        signInWithFacebookToken();

        assertEquals("fb-token", Json.getMapper().readTree(backend.last("POST /v2/users/authenticate").getBody().readUtf8())
                .get("fbAccessToken").asText());
        assertTrue(AuthApi.isLoggedIn());
        assertEquals("user-token", Prefs.getFgAccessToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void invalidFacebookTokenFallsBackToFacebookRegistration() {
        backend.on("POST /v2/users/authenticate", TestBackend.error("INVALID_FACEBOOK_ACCESS_TOKEN", "unknown token"));

        signInWithFacebookToken();

        assertEquals(RegisterViaFacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AuthApi.isLoggedIn());
    }

    @Test
    public void refusedFacebookLoginFallsBackToFacebookRegistration() {
        backend.on("POST /v2/users/authenticate", 401, TestBackend.error("AUTHENTICATION_FAILED", "no account"));

        signInWithFacebookToken();

        assertEquals(RegisterViaFacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverFailureShowsAnErrorAndStaysOnLogin() {
        backend.on("POST /v2/users/authenticate", 500, TestBackend.error("SERVER_ERROR", "down"));

        signInWithFacebookToken();

        assertEquals(login.getString(R.string.fg_string_error_http_generic), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AuthApi.isLoggedIn());
    }

    /** What the app does with the token the Facebook SDK returns from its login screen. */
    private void signInWithFacebookToken() {
        final LoginHelper helper = login.loginHelper;
        final AccessToken token = new AccessToken("fb-token", "fb-app", "fb-user",
                Collections.singleton("email"), null, null, null, null);
        helper.onFacebookLoginSuccessful(token).subscribe(helper::onFacebookAuthResponse, helper::onLoginError);
        ShadowLooper.idleMainLooper();
    }
}
