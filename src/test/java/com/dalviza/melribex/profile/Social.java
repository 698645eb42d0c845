package com.dalviza.melribex.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Users as the server's JSON describes them, and the signed-in state the social jobs start from. */
final class Social {
    static final String ME = "101";

    private Social() {
    }

    /** A user's JSON; outbound/inbound are the viewer's follow status to and from them. */
    static String userJson(String id, String username, String name, String status, String outbound, String inbound) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + username + "\",\"name\":\"" + name + "\","
                + "\"status\":\"" + status + "\",\"email\":\"" + username + "@example.com\",\"emailConfirmed\":true,"
                + "\"gender\":\"female\",\"profileUrl\":\"https://melribex.example/" + username + "\","
                + "\"counts\":{\"flipagrams\":2,\"hiddenFlipagrams\":1,\"followers\":5,\"followings\":3,\"plays\":7},"
                + "\"relationshipStatus\":{\"outboundFollowStatus\":\"" + outbound + "\",\"inboundFollowStatus\":\"" + inbound + "\","
                + "\"outboundBlockStatus\":\"NONE\",\"inboundBlockStatus\":\"NONE\"}}";
    }

    static String me() {
        return userJson(ME, "ann", "Ann Able", "PUBLIC", "NONE", "NONE");
    }

    /** Bea (102), a public user, with the viewer's follow status to her. */
    static String bea(String outbound) {
        return userJson("102", "bea", "Bea Banks", "PUBLIC", outbound, "NONE");
    }

    static String envelope(String userJson) {
        return "{\"user\":" + userJson + "}";
    }

    static String page(String listKey, String cursorLast, String... items) {
        return "{\"cursor\":{\"hasMore\":" + (cursorLast != null) + ",\"last\":" + (cursorLast == null ? "null" : "\"" + cursorLast + "\"")
                + "},\"" + listKey + "\":[" + String.join(",", items) + "]}";
    }

    /** A query parameter of a recorded request. */
    static String query(RecordedRequest request, String name) {
        return HttpUrl.parse("http://localhost" + request.getPath()).queryParameter(name);
    }

    static User user(String json) {
        try {
            return Json.getMapper().readValue(json, User.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in as Ann, after dropping any session (and Facebook token) an earlier test left in the
     * JVM-wide prefs.
     */
    static User logIn() {
        AuthApi.logout2();
        final User me = user(me());
        AuthApi.logIn(RuntimeEnvironment.getApplication(), me, "token-1", false);
        return me;
    }

    /** A screen of the app's to start others from. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the screen the host was asked to start, after checking which one it is. */
    static <T extends Activity> T started(Activity host, Class<T> screen) {
        final Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        final T activity = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main thread has due within the next second (animations, posted work). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The dialog on top: the last one shown that is still showing. */
    static Dialog dialog() {
        final List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** The row at adapter position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        settle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
