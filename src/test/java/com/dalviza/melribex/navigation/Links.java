package com.dalviza.melribex.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import java.util.List;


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
        Screens.startedScreens();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(FirstLaunchActivity.class, view).setup();
        return Screens.startedScreens();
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
