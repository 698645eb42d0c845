package com.dalviza.melribex.profile;

import android.app.Dialog;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;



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

    /** A public post by the given user, with its cover, as a profile's grid lists it. */
    static String post(String id, String userJson) {
        return "{\"id\":\"" + id + "\",\"status\":\"PUBLIC\",\"covers\":[{\"url\":\"" + Prefs.getPlatformBaseUrl()
                + "/media/" + id + ".jpg\",\"width\":720,\"height\":1280}],\"createdBy\":" + userJson + "}";
    }

    static String envelope(String userJson) {
        return "{\"user\":" + userJson + "}";
    }

    static String page(String listKey, String cursorLast, String... items) {
        return "{\"cursor\":{\"hasMore\":" + (cursorLast != null) + ",\"last\":" + (cursorLast == null ? "null" : "\"" + cursorLast + "\"")
                + "},\"" + listKey + "\":[" + String.join(",", items) + "]}";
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
        AuthApi.logout();
        final User me = user(me());
        AuthApi.logIn(RuntimeEnvironment.getApplication(), me, "token-1", false);
        return me;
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
}
