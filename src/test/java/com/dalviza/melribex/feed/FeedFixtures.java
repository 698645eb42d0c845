/*
 * Builds server-shaped JSON by plain string concatenation and parses some of it into Melribex and
 * User objects with the shared Json mapper. postJson nests userJson for the creator and asset for
 * the media, and pageJson wraps post strings with a paging cursor. logIn stores ME as the
 * logged-in user, and storedIds then reads back the post ids the feed DAO holds for that user, so
 * logIn must run before storedIds. Ids, usernames and captions go in unescaped, so they must not
 * contain quotes or backslashes.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


/** Server-shaped JSON for posts, pages and users, and the logged-in state the feed jobs need. */
final class FeedFixtures {
    /**
     * The id that logIn uses; postJson gives a creator with this id the username "me", and any
     * other creator "other".
     */
    static final String ME = "1001";
    static final String OTHER = "2002";

    private FeedFixtures() {
    }

    /**
     * The display name is the username plus " name", so a post by OTHER shows "other name".
     */
    static String userJson(String id, String username) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + username + "\",\"name\":\"" + username + " name\",\"status\":\"PUBLIC\"}";
    }

    /**
     * Counts are fixed (likes 5, comments 2), and tests build on them: a like shows 6 and an
     * unlike shows 4. Media URLs come from the id, so "p1" gets /media/p1.mp4 and /media/p1.jpg.
     */
    static String postJson(String id, String creatorId, String caption) {
        return "{\"id\":\"" + id + "\",\"status\":\"PUBLIC\",\"caption\":{\"text\":\"" + caption + "\"},"
                + "\"counts\":{\"comments\":2,\"likes\":5,\"plays\":40,\"reflips\":1,\"shares\":0},"
                + "\"liked\":false,\"reflipped\":false,"
                + "\"dateCreated\":\"2026-12-01 09:00:00.000\","
                + "\"videos\":[" + asset("/media/" + id + ".mp4") + "],\"covers\":[" + asset("/media/" + id + ".jpg") + "],"
                + "\"originalVideo\":" + asset("/media/" + id + ".mp4") + ",\"originalCover\":" + asset("/media/" + id + ".jpg") + ","
                + "\"createdBy\":" + userJson(creatorId, creatorId.equals(ME) ? "me" : "other") + "}";
    }

    /** A feed page: the posts under "flipagrams" and a cursor whose last is nextCursor (null: no more). */
    static String pageJson(String nextCursor, String... posts) {
        // "c2" gives {"hasMore":true,"last":"c2"}, while null gives hasMore false with no last
        // field.
        String cursor = nextCursor == null ? "{\"hasMore\":false}"
                : "{\"hasMore\":true,\"last\":\"" + nextCursor + "\"}";
        // Posts are joined with commas, so calling this with no posts gives an empty "flipagrams"
        // array.
        return "{\"cursor\":" + cursor + ",\"flipagrams\":[" + String.join(",", posts) + "]}";
    }

    /** A 720x1280 asset served by the test backend (unrouted: it answers 404). */
    private static String asset(String path) {
        // The base URL is read from Prefs each time JSON is built, so it follows whatever base URL
        // is set at that moment.
        return "{\"url\":\"" + Prefs.getPlatformBaseUrl() + path + "\",\"width\":720,\"height\":1280}";
    }

    static String postData(String postJson) {
        // Wraps a post under "melribex", the envelope the detail, like, privacy and caption
        // responses use.
        return "{\"melribex\":" + postJson + "}";
    }

    static Melribex post(String id, String creatorId, String caption) {
        try {
            // Parses the same JSON the backend serves, so seeded posts match served ones.
            // IOException becomes IllegalStateException so callers need no throws clause.
            return Json.getMapper().readValue(postJson(id, creatorId, caption), Melribex.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as ME. */
    static User logIn() {
        try {
            User me = Json.getMapper().readValue(userJson(ME, "me"), User.class);
            AuthApi.logIn(RuntimeEnvironment.getApplication(), me, "token-me", false);
            return me;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the posts stored for the logged-in user under this feed key, in order. */
    static List<String> storedIds(String feedKey) {
        List<String> ids = new ArrayList<>();
        // Reads the feed through a fresh MelribexApi on the application context.
        MelribexApi api = new MelribexApi(RuntimeEnvironment.getApplication());
        // take(1) reads only the first emission. The list is filled inside the subscriber and
        // returned straight after subscribe, so it holds rows only if that emission arrives during
        // the subscribe call.
        api.melribexFeedDao.watchFeed(MelribexApi.requireUserId(), feedKey).take(1).subscribe(query -> {
            android.database.Cursor rows = query.run();
            while (rows.moveToNext()) {
                // getColumnIndexOrThrow throws if the rows have no melribex_id column.
                ids.add(rows.getString(rows.getColumnIndexOrThrow("melribex_id")));
            }
            rows.close();
        });
        return ids;
    }
}
