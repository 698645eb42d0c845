package com.dalviza.melribex.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Direct-message data as the server sends it, and the logged-in viewer the tests share. */
public final class Dm {
    static final String ME = "{\"id\":\"101\",\"username\":\"me\",\"name\":\"Me Myself\"}";
    static final String ANN = "{\"id\":\"102\",\"username\":\"ann\",\"name\":\"Ann Other\"}";
    static final String BOB = "{\"id\":\"103\",\"username\":\"bob\",\"name\":\"Bob Third\"}";

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Dm() {
    }

    /** Starts the screen as the system would for this intent; {@link #closeAll} ends it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        OPEN.add(controller);
        return controller.setup().get();
    }

    /** Ends the screens a test opened, so none of them reacts to the next test's data. */
    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPEN.clear();
        ShadowLooper.idleMainLooper();
        logOut();
    }

    static User logIn() throws IOException {
        AuthApi.logoutWithServer(false, () -> { });
        User me = Json.getMapper().readValue(ME, User.class);
        AuthApi.logIn(MelribexApplication.getAppContext(), me, "token-1", false);
        return me;
    }

    static void logOut() {
        AuthApi.logoutWithServer(false, () -> { });
    }

    static String room(String id, String name, String lastActivity, String... members) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"namedByUser\":true,"
                + "\"webSocketUri\":\"ws://127.0.0.1:1/dm/" + id + "\",\"notificationsEnabled\":true,"
                + "\"dateCreated\":\"2020-01-01 10:00:00.000\",\"lastActivityDate\":\"" + lastActivity + "\","
                + "\"members\":[" + String.join(",", members) + "]}";
    }

    static String page(String key, String cursorLast, String... items) {
        return "{\"cursor\":{\"first\":null,\"last\":" + (cursorLast == null ? "null" : "\"" + cursorLast + "\"")
                + ",\"hasMore\":" + (cursorLast != null) + "},\"" + key + "\":[" + String.join(",", items) + "]}";
    }

    /** The values of a repeated field of a form-encoded request body. */
    static Set<String> formValues(RecordedRequest request, String name) {
        HttpUrl form = HttpUrl.parse("http://backend/?" + request.getBody().clone().readUtf8());
        return new HashSet<>(form.queryParameterValues(name));
    }

    /** The row of the list (laid out) that shows the given text. */
    static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
    }

    /** Clicks the first view under root showing the given text, or the row holding it that takes clicks. */
    static void clickText(View root, String text) {
        View found = Screens.find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        while (!found.hasOnClickListeners() && found.getParent() instanceof View && found != root) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Runs what is posted to the main thread and lays the list out tall enough for all its rows to
     * exist; again after what that layout posted ran, since a window frame lays it out at the
     * screen's height.
     */
    static void layOut(RecyclerView list) {
        for (int pass = 0; pass < 2; pass++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
        }
    }
}
