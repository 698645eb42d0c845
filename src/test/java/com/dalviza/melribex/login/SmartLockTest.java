package com.dalviza.melribex.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: Smart Lock. Play services' credential store and its account chooser can't run here: the
 * tests start from the credential the chooser hands back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {
    private static final int CREDENTIAL_CHOSEN = 100;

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
    public void chosenPasswordCredentialLogsIn() throws Exception {
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));

        choose(new Credential.Builder("ann@example.org").setPassword("secret12").build());

        final JsonNode body = Json.getMapper().readTree(backend.last("POST /v2/users/authenticate").getBody().readUtf8());
        assertEquals("ann@example.org", body.get("login").asText());
        assertEquals("secret12", body.get("password").asText());
        assertEquals("ann@example.org", ((TextView) login.findViewById(R.id.user_name)).getText().toString());
        assertTrue(AuthApi.isLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void chosenFacebookAccountStartsTheFacebookLogin() {
        choose(new Credential.Builder("ann@example.org").setAccountType("https://www.facebook.com").build());

        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.loginHelper.facebookLoginPending);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void chosenGoogleAccountStartsTheGoogleLogin() {
        choose(new Credential.Builder("ann@example.org").setAccountType("https://accounts.google.com").build());

        assertTrue(login.loginHelper.googleLoginPending);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void onlyGoogleAndFacebookLoginsAreSavedAsAccounts() throws Exception {
        final User user = Json.getMapper().readValue(AccountFlow.USER_JSON, User.class);

        assertEquals("https://accounts.google.com", CredentialSmartLockHelper.buildCredential("Google", user).getAccountType());
        assertEquals("https://www.facebook.com", CredentialSmartLockHelper.buildCredential("Facebook", user).getAccountType());
        assertNull(CredentialSmartLockHelper.buildCredential("Email", user));
    }

    private void choose(Credential credential) {
        login.onActivityResult(CREDENTIAL_CHOSEN, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.credentials.Credential", credential));
        ShadowLooper.idleMainLooper();
    }
}
