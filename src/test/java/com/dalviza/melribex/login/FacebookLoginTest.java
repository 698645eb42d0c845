package com.dalviza.melribex.login;

import android.Manifest;
import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.facebook.FacebookActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.dalviza.melribex.login.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: Facebook sign-in from the login screen's Facebook button, through the Facebook SDK's login
 * screen and the login callback the app registers with it.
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
        AuthApi.logout();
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

    /**
     * A token no account has: registration asks the Graph API for the Facebook account's name and
     * email, makes the account with them and the token, and the main screen opens.
     */
    @Test
    public void newFacebookTokenMakesAnAccountAndOpensMain() throws Exception {
        backend.on("POST /v2/users/authenticate", 401, TestBackend.error("AUTHENTICATION_FAILED", "no account"));
        backend.on("POST /v2/users", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));

        signInWithFacebookToken();
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterViaFacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        final Activity register = Robolectric.buildActivity(RegisterViaFacebookActivity.class, started.intent).setup().get();
        Screens.settle();

        final JsonNode sent = Json.getMapper().readTree(backend.last("POST /v2/users").getBody().readUtf8());
        assertEquals("Ann Example", sent.get("name").asText());
        assertEquals("ann@example.org", sent.get("email").asText());
        assertEquals("fb-token", sent.get("fbAccessToken").asText());
        assertTrue(AuthApi.isLoggedIn());
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverFailureShowsAnErrorAndStaysOnLogin() {
        backend.on("POST /v2/users/authenticate", 500, TestBackend.error("SERVER_ERROR", "down"));

        signInWithFacebookToken();

        assertEquals(login.getString(R.string.fg_string_error_http_generic), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AuthApi.isLoggedIn());
    }

    /**
     * Taps the Facebook button and signs in on the SDK's login screen, which the SDK shows as its
     * web dialog here (no Facebook app is installed): the dialog's page redirects with a token,
     * which the Graph stand-in knows as Facebook's account fb-user (Ann Example, ann@example.org),
     * and the screen's result goes back to the login screen, whose SDK callback gets the token.
     */
    private void signInWithFacebookToken() {
        // The device grants the manifest's internet permission at install; the SDK checks it.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        click(login, R.id.fb_login_account);
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        final ActivityController<FacebookActivity> screen = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // The system tells a screen started for a result who asked; the SDK's screen needs it.
        shadowOf(screen.get()).setCallingActivity(login.getComponentName());
        final Activity facebook = screen.setup().get();
        ShadowLooper.idleMainLooper();

        final WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowFacebookGraph.handedOut("fb-token", "fb-user", "Ann Example", "ann@example.org");
        final String user = Base64.encodeToString("{\"user_id\":\"fb-user\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=fb-token&expires_in=5183999&signed_request=sig." + user);
        ShadowLooper.idleMainLooper();

        assertTrue(facebook.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
