package com.dalviza.melribex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main-screen and settings tests share: a fresh, logged-out install on the test backend,
 * a login, and following the screen one activity started.
 */
public final class MainFixtures {
    public static final String USER_JSON = "{\"id\":\"1001\",\"username\":\"ann\",\"name\":\"Ann Example\"}";
    public static final String APP_VERSIONS_JSON = "{\"android\":{\"currentVersion\":\"1.0\","
            + "\"upgradeRecommendedVersion\":\"1.0\",\"upgradeRequiredVersion\":\"1.0\"}}";

    private MainFixtures() {
    }

    /**
     * Prefs keeps the preferences of the first test's application for the whole JVM: they are
     * cleared here (keeping the backend's URL), with the session an earlier test left. The legacy
     * HTTP commands (AsyncTask) run inline. NotificationBadgeManager samples on the computation
     * scheduler every 500 ms, which never returns when run inline, so it is made once on the real
     * scheduler.
     */
    public static void freshInstall(TestBackend backend) {
        final String server = Prefs.getPlatformBaseUrl();
        AuthApi.logout();
        Prefs.clearAll();
        Prefs.setPlatformBaseUrl(server);
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token\"}"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device has an Android id (the logged-out feeds are stored under it); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        final RxJavaSchedulersHook inline = RxJavaPlugins.getInstance().getSchedulersHook();
        RxJavaPlugins.getInstance().reset();
        Schedulers.reset();
        NotificationBadgeManager.getInstance();
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerSchedulersHook(inline);
        Schedulers.reset();
    }

    public static User logIn() {
        try {
            final User user = Json.getMapper().readValue(USER_JSON, User.class);
            AuthApi.logIn(RuntimeEnvironment.getApplication(), user, "token-1001", false);
            return user;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's launcher, which finishes at once after starting the next screen. */
    public static FirstLaunchActivity launch() {
        return Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
    }

    /** The screen the activity started last, created and resumed; fails if it is another one. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        final ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The dialog on top, after the main looper has run. */
    public static Dialog latestDialog() {
        ShadowLooper.idleMainLooper();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }
}
