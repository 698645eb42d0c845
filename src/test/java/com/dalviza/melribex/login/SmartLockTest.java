/*
 * Drives the Smart Lock sign-in on a logged-out main screen, with a credential placed in
 * ShadowSmartLockStore.saved before the activity is built, then checks what the app does with it.
 * A password credential is posted to the authenticate endpoint on the test backend, while an
 * account-type credential starts that provider's login instead. Each test starts from
 * MainFixtures.freshInstall and ends by clearing the static saved credential and logging out,
 * since the shadow's field outlives a test. The last test checks only which login kinds
 * CredentialSmartLockHelper turns into account credentials.
 */
package com.dalviza.melribex.login;

import android.content.Intent;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.main.MainFixtures;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: Smart Lock. A logged-out main screen asks Play services for the user's saved credential and
 * signs in with it; the device's credential store is {@link ShadowSmartLockStore}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSmartLockStore.class)
public class SmartLockTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        MainFixtures.freshInstall(backend);
    }

    @After
    public void leaveLoggedOut() {
        // The shadow's field is static, so a credential left here would answer the next test's
        // request; null makes the store answer with sign-in required.
        ShadowSmartLockStore.saved = null;
        AuthApi.logout();
    }

    /** The main screen as the launcher opens it for a logged-out user, with this credential saved. */
    private static MainActivity openWithSaved(Credential credential) {
        // Set before the activity is built, so the store already holds it when the screen asks.
        ShadowSmartLockStore.saved = credential;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.Starter(MainFixtures.launch()).intent).setup().get();
        // Runs what the start posted to the main looper, so the credential request and the login
        // it leads to are done before the asserts.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void savedPasswordLogsInAndReopensMainLoggedIn() throws Exception {
        // Answers the sign-in the saved password leads to with a user and an access token.
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + AccountFlow.USER_JSON + ",\"accessToken\":\"user-token\"}"));

        final MainActivity main = openWithSaved(new Credential.Builder("ann@example.org").setPassword("secret12").build());

        // The request body is parsed as JSON, so the checks below hold whatever the field order.
        final JsonNode body = Json.getMapper().readTree(backend.last("POST /v2/users/authenticate").getBody().readUtf8());
        assertEquals("ann@example.org", body.get("login").asText());
        assertEquals("secret12", body.get("password").asText());
        assertTrue(AuthApi.isLoggedIn());
        // After the login the main screen finishes and starts itself again, so the next started
        // activity is another MainActivity.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedFacebookAccountStartsTheFacebookLogin() {
        // An account type instead of a password marks a provider account; this one names the
        // Facebook sign-in URL.
        final MainActivity main = openWithSaved(new Credential.Builder("ann@example.org").setAccountType("https://www.facebook.com").build());

        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        // No password sign-in is sent for an account credential, so the backend never saw an
        // authenticate request.
        assertNull(backend.last("POST /v2/users/authenticate"));
    }

    @Test
    public void onlyGoogleAndFacebookLoginsAreSavedAsAccounts() throws Exception {
        final User user = Json.getMapper().readValue(AccountFlow.USER_JSON, User.class);

        // Google and Facebook logins map to their account-type URLs; an email login gives null, so
        // nothing is built to save for it.
        assertEquals("https://accounts.google.com", CredentialSmartLockHelper.buildCredential("Google", user).getAccountType());
        assertEquals("https://www.facebook.com", CredentialSmartLockHelper.buildCredential("Facebook", user).getAccountType());
        assertNull(CredentialSmartLockHelper.buildCredential("Email", user));
    }
}
