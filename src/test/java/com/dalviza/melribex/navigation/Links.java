package com.dalviza.melribex.navigation;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Opening links as the system hands them to the app, and what the app starts for them. */
final class Links {
    static final String USER = "{\"id\":\"201\",\"username\":\"cat\",\"name\":\"Cat Linker\"}";

    private Links() {
    }

    static void logIn() throws IOException {
        AuthApi.logoutWithServer(false, () -> { });
        User user = Json.getMapper().readValue(USER, User.class);
        AuthApi.logIn(MelribexApplication.getAppContext(), user, "token-2", false);
    }

    /** Logged out, with no link left waiting from an earlier test (Prefs outlives a test). */
    static void logOut() {
        AuthApi.logoutWithServer(false, () -> { });
        Prefs.removePendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name());
    }

    /** A VIEW intent for the link, as a browser or another app sends it, handed to the launcher. */
    static List<Intent> openFromOutside(String link) {
        startedScreens();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(FirstLaunchActivity.class, view).setup();
        return startedScreens();
    }

    /** The screens started since the last call, oldest first (Robolectric hands out the latest first). */
    static List<Intent> startedScreens() {
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started.add(0, intent);
        }
        return started;
    }

    static String query(RecordedRequest request, String name) {
        return HttpUrl.parse("http://backend" + request.getPath()).queryParameter(name);
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            names.add(intent.getComponent() == null ? intent.toString() : intent.getComponent().getShortClassName());
        }
        return names;
    }

    /** Whether one of the intent's extras holds the value (the id a link carries). */
    static boolean carries(Intent intent, String value) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (value.equals(String.valueOf(extras.get(key)))) {
                    return true;
                }
            }
        }
        return false;
    }
}
