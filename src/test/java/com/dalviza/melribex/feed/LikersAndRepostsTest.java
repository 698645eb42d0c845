package com.dalviza.melribex.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.melribex.AbstractUserListActivity;
import com.dalviza.melribex.activity.melribex.MelribexLikesActivity;
import com.dalviza.melribex.activity.melribex.MelribexReflipsActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.ReflipMelribexCommand;
import com.dalviza.melribex.client.command.UnReflipMelribexCommand;
import com.dalviza.melribex.http.HttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalviza.melribex.TestBackend.ok;
import static com.dalviza.melribex.feed.FeedFixtures.OTHER;
import static com.dalviza.melribex.feed.FeedFixtures.postData;
import static com.dalviza.melribex.feed.FeedFixtures.postJson;
import static com.dalviza.melribex.feed.FeedFixtures.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 who liked a post, J13 repost / take back a repost and who reposted. */
@RunWith(RobolectricTestRunner.class)
public class LikersAndRepostsTest {
    private static final String LIKES = "GET /v2/flipagrams/p1/likes";
    private static final String REPOSTS = "GET /v2/flipagrams/p1/reflips";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        FeedFixtures.logIn();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String usersPage(String last, String... usernames) {
        List<String> users = new ArrayList<>();
        for (String name : usernames) {
            users.add(userJson("id-" + name, name));
        }
        String cursor = last == null ? "{\"hasMore\":false}" : "{\"first\":\"f\",\"last\":\"" + last + "\",\"hasMore\":true}";
        return ok("{\"users\":[" + String.join(",", users) + "],\"cursor\":" + cursor + "}");
    }

    /** Opens the list from a screen, as the detail view does, and lays its rows out. */
    private static AbstractUserListActivity open(Class<? extends AbstractUserListActivity> type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractUserListActivity.start(host, type, "p1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        AbstractUserListActivity list = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        layOut(list);
        return list;
    }

    private static void layOut(AbstractUserListActivity list) {
        ListView rows = list.findViewById(R.id.userList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> shownUsernames(AbstractUserListActivity list) {
        ListView rows = list.findViewById(R.id.userList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((User) rows.getAdapter().getItem(i)).getUsername());
        }
        return names;
    }

    @Test
    public void likersListShowsWhoLikedThePost() {
        backend.on(LIKES, usersPage(null, "ann", "bob"));

        AbstractUserListActivity list = open(MelribexLikesActivity.class);

        assertEquals(Arrays.asList("ann", "bob"), shownUsernames(list));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void failedLikersRequestShowsTheNetworkErrorAndStopsLoading() {
        backend.on(LIKES, 500, TestBackend.error("SERVER_ERROR", "down"));

        AbstractUserListActivity list = open(MelribexLikesActivity.class);

        assertEquals(list.getString(R.string.fg_string_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void repostersListAsksForTheNextPageWithTheLastCursor() {
        backend.on(REPOSTS + "?afterCursor=c2", usersPage(null, "cat"));
        backend.on(REPOSTS, usersPage("c2", "ann", "bob"));

        AbstractUserListActivity list = open(MelribexReflipsActivity.class);
        layOut(list);

        assertNotNull(backend.last(REPOSTS + "?afterCursor=c2"));
        assertEquals(Arrays.asList("ann", "bob", "cat"), shownUsernames(list));
    }

    @Test
    public void failedRepostersRequestShowsTheNetworkError() {
        backend.on(REPOSTS, 500, TestBackend.error("SERVER_ERROR", "down"));

        AbstractUserListActivity list = open(MelribexReflipsActivity.class);

        assertEquals(list.getString(R.string.fg_string_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void repostingSendsTheRepostAndHandsBackTheRepostedPost() {
        backend.on("POST /v2/flipagrams/p1/reflips",
                ok(postData(postJson("p1", OTHER, "theirs").replace("\"reflipped\":false", "\"reflipped\":true"))));
        Melribex[] reposted = new Melribex[1];
        ReflipMelribexCommand command = new ReflipMelribexCommand();
        command.melribexId = "p1";
        command.callbacks = new ReflipMelribexCommand.Callbacks() {
            @Override
            public void onReflipped(Melribex post) {
                reposted[0] = post;
            }
        };

        HttpClient.getInstance().executeAsync(command);
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("POST /v2/flipagrams/p1/reflips"));
        assertEquals("p1", reposted[0].getId());
        assertTrue(reposted[0].isReflipped());
    }

    @Test
    public void takingBackARepostSendsTheDelete() {
        backend.on("DELETE /v2/flipagrams/p1/reflips", ok(postData(postJson("p1", OTHER, "theirs"))));
        Melribex[] result = new Melribex[1];
        UnReflipMelribexCommand command = new UnReflipMelribexCommand();
        command.melribexId = "p1";
        command.callbacks = new UnReflipMelribexCommand.Callbacks() {
            @Override
            public void onMelribexUnReflipped(Melribex post) {
                result[0] = post;
            }
        };

        HttpClient.getInstance().executeAsync(command);
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("DELETE /v2/flipagrams/p1/reflips"));
        assertFalse(result[0].isReflipped());
    }
}
