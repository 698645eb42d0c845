package com.dalviza.melribex.explore;

import com.dalviza.melribex.LooperClockScheduler;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.util.Json;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;



/** Server-shaped JSON and the starting states the discovery screens (explore, search, tag, music, sticker, channel, notifications) need. */
final class Discover {
    static final String ME = "101";

    private Discover() {
    }

    /** Background work runs inline, timed work waits on the looper clock; legacy commands run inline. */
    static void setUp() {
        LooperClockScheduler.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AuthApi.logout();
    }

    static String userJson(String id, String username, String name) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + username + "\",\"name\":\"" + name + "\",\"status\":\"PUBLIC\","
                + "\"relationshipStatus\":{\"outboundFollowStatus\":\"NONE\",\"inboundFollowStatus\":\"NONE\"}}";
    }

    static String postJson(String id) {
        return "{\"id\":\"" + id + "\",\"status\":\"PUBLIC\",\"url\":\"file:///nonexistent/p/" + id + "\",\"caption\":{\"text\":\"caption " + id + "\"},"
                + "\"videos\":[" + asset(id + ".mp4") + "],\"covers\":[" + asset(id + ".jpg") + "],"
                + "\"counts\":{\"comments\":0,\"likes\":1,\"plays\":2},\"createdBy\":" + userJson("202", "maker", "Maker") + "}";
    }

    /** A portrait media file of a post, at a local path nothing serves. */
    private static String asset(String name) {
        return "{\"url\":\"file:///nonexistent/" + name + "\",\"width\":720,\"height\":1280}";
    }

    /** A page of posts under the list key the code reads, with a cursor to the next page (null: the last page). */
    static String page(String listKey, String next, String... items) {
        final String cursor = next == null ? "{\"hasMore\":false}" : "{\"hasMore\":true,\"last\":\"" + next + "\"}";
        return "{\"cursor\":" + cursor + ",\"" + listKey + "\":[" + String.join(",", items) + "]}";
    }

    static User logIn() {
        try {
            final User me = Json.getMapper().readValue(userJson(ME, "ann", "Ann"), User.class);
            AuthApi.logIn(RuntimeEnvironment.getApplication(), me, "token-me", false);
            return me;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen as its Starter opens it, on the given tab. */
    static MainActivity main(Tab tab) {
        final Intent intent = new MainActivity.Starter(RuntimeEnvironment.getApplication()).intent;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.settle();
        if (tab != Tab.Home) {
            main.findViewById(tabId(tab)).performClick();
            Screens.settle();
        }
        return main;
    }

    private static int tabId(Tab tab) {
        switch (tab) {
            case Explore:
                return com.dalviza.melribex.R.id.bottombar_explore;
            case Notification:
                return com.dalviza.melribex.R.id.bottombar_notifications;
            default:
                return com.dalviza.melribex.R.id.bottombar_profile;
        }
    }

    static void waitMillis(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The texts the user sees under a view, in layout order. */
    static List<String> texts(View root) {
        final List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
