/*
 * Checks that the API layer registers the device with POST /v2/devices before its first request,
 * stores the returned access token in Prefs and sends it as X-Melribex-AccessToken afterwards. A
 * registration that fails or brings an empty token fails the caller with an IOException and keeps
 * the real request from reaching the server. The TestBackend rule serves the routes each test
 * declares and runs background work inline, so blocking calls and idled loopers see every request
 * finished. The legacy HttpClient command path is checked the same way.
 */
package com.dalviza.melribex.api;

import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.client.command.ValidateUserNameCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J1: a fresh install registers the device on its first request and sends the token it gets on
 * every request after.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {
    /**
     * Starts the local server, points the app at it and makes Rx background schedulers run inline
     * for each test.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void freshDevice() {
        // Prefs holds the preferences of the first test's application for the whole JVM: drop the
        // session an earlier test left there.
        AuthApi.logout();
    }

    @Test
    public void firstRequestRegistersTheDeviceAndCarriesItsToken() {
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token-1\"}"))
               .on("GET /v2/users/self", TestBackend.ok("{\"user\":{\"id\":\"1001\",\"username\":\"ann\"}}"));

        // A second identical call follows so the test can show the token is reused and
        // registration happens only once.
        final User user = new UserApi().getUser("self").toBlocking().single();
        new UserApi().getUser("self").toBlocking().single();

        assertEquals("ann", user.getUsername());
        // Requests are recorded in arrival order, so index 0 is whatever reached the server first.
        final RecordedRequest registration = backend.requests().get(0);
        assertEquals("POST /v2/devices", registration.getMethod() + " " + registration.getPath());
        final String form = registration.getBody().readUtf8();
        assertTrue(form, form.contains("deviceType=ANDROID_PHONE"));
        assertTrue(form, form.contains("deviceToken=" + Prefs.getDeviceId()));
        // The registration itself carries neither token header, since no token exists yet.
        assertNull(registration.getHeader("X-Melribex-AccessToken"));
        assertNull(registration.getHeader("X-Melribex-AccessTokenOptional"));
        assertEquals("device-token-1", Prefs.getFgAccessToken());
        // One registration plus two user lookups makes three; a second registration would make
        // four.
        assertEquals(3, backend.requests().size());
        assertEquals("device-token-1", backend.requests().get(1).getHeader("X-Melribex-AccessToken"));
        assertEquals("device-token-1", backend.requests().get(2).getHeader("X-Melribex-AccessToken"));
    }

    @Test
    public void failedRegistrationFailsTheRequestAndStoresNoToken() {
        backend.on("POST /v2/devices", TestBackend.error("DEVICE_REJECTED", "no"))
               .on("GET /v2/users/self", TestBackend.ok("{\"user\":{\"id\":\"1001\"}}"));

        // materialize turns the error into a notification, so single() returns it instead of
        // throwing.
        final Throwable error = new UserApi().getUser("self").materialize().toBlocking().single().getThrowable();

        assertTrue(String.valueOf(error), error instanceof IOException);
        assertNull(Prefs.getFgAccessToken());
        // last() gives null because the user lookup never reached the server.
        assertNull(backend.last("GET /v2/users/self"));
    }

    @Test
    public void registrationWithoutATokenStoresNone() {
        // An empty accessToken counts as no token at all.
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"\"}"))
               .on("GET /v2/users/self", TestBackend.ok("{\"user\":{\"id\":\"1001\"}}"));

        final Throwable error = new UserApi().getUser("self").materialize().toBlocking().single().getThrowable();

        assertTrue(String.valueOf(error), error instanceof IOException);
        assertNull(Prefs.getFgAccessToken());
        assertNull(backend.last("GET /v2/users/self"));
    }

    @Test
    public void legacyCommandRegistersTheDeviceFirst() {
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token-2\"}"))
               .on("GET /v2/users/availability", TestBackend.ok("{\"melribex_username\":true}"));
        // AsyncTask work submitted from here runs on the calling thread rather than a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array lets the anonymous callback write a result the test can read.
        final boolean[] available = new boolean[1];
        final ValidateUserNameCommand command = new ValidateUserNameCommand();
        command.username = "ann";
        command.callbacks = new ValidateUserNameCommand.Callbacks() {
            @Override
            public void onResult(boolean result) {
                available[0] = result;
            }
        };

        HttpClient.getInstance().executeAsync(command);
        // Idling runs whatever the command posted to the main thread, such as its result callback.
        ShadowLooper.idleMainLooper();

        assertEquals("POST /v2/devices", backend.requests().get(0).getMethod() + " " + backend.requests().get(0).getPath());
        assertEquals("device-token-2", backend.last("GET /v2/users/availability").getHeader("X-Melribex-AccessToken"));
        assertEquals("device-token-2", Prefs.getFgAccessToken());
        assertTrue(available[0]);
    }
}
