/*
 * Tests the hashtag page, started through HashtagActivity.launch from a host activity, against a
 * scripted backend. Before each test the device-token request and the "dance" tag's popular posts
 * (501 and 502) are answered; each test then supplies or fails the tag record that fills the
 * header. The tests check the header, the post grid and its detail overlay, the create button with
 * and without a login, following the tag's creator, and the placeholder for a tag with no posts.
 */
package com.dalviza.melribex.explore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.view.profile.NoFlipagramsView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: a hashtag (challenge) page with its posts, header and "create with this tag". */
@RunWith(RobolectricTestRunner.class)
public class HashtagPageTest {
    /**
     * The list key under which the popular-posts page holds its posts.
     */
    private static final String POSTS = "flipagrams";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token\"}"))
               .on("GET /v2/tags/dance/popular", TestBackend.ok(Discover.page(POSTS, null, Discover.postJson("501"), Discover.postJson("502"))));
    }

    /**
     * Returns the HashtagActivity that launch started from the host, so the tests act on the page
     * itself rather than on the host.
     */
    private static HashtagActivity open(String tag) {
        final Activity host = Screens.host();
        HashtagActivity.launch(host, tag);
        return Screens.started(host, HashtagActivity.class);
    }

    /**
     * Wraps the given creator in a tag record with id "dance" and the description "Show your best
     * move"; the tests pass user 202, "Mia Maker", whose name the header shows.
     */
    private static String challenge(String creatorJson) {
        return TestBackend.ok("{\"tag\":{\"id\":\"dance\",\"description\":{\"text\":\"Show your best move\"},\"createdByUser\":" + creatorJson + "}}");
    }

    @Test
    public void launchShowsTheChallengeHeaderAndTheTagsPosts() {
        backend.on("GET /v2/tags/dance", challenge(Discover.userJson("202", "maker", "Mia Maker")));

        final HashtagActivity page = open("dance");

        assertEquals("#dance", page.getTitle().toString());
        // The header is shown because the tag request returned a record; with a 404 the same
        // header is GONE.
        assertTrue(page.findViewById(R.id.hashtag_header).isShown());
        assertEquals("Show your best move", ((TextView) page.findViewById(R.id.body)).getText().toString());
        assertEquals("Mia Maker", ((TextView) page.findViewById(R.id.creator_name)).getText().toString());
        final RecyclerView grid = page.findViewById(R.id.feed);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Row 1 of the grid is post 502, the second item of the popular page.
        Screens.row(grid, 1).findViewById(R.id.cover_image).performClick();
        Screens.settle();

        // The overlay opens at the tapped post (502) of the tag's two, and loads its comments.
        assertEquals(2, ((RecyclerView) page.detailFragment.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        assertNotNull(backend.last("GET /v2/flipagrams/502/comments"));
    }

    @Test
    public void unknownTagShowsThePlainPage() {
        backend.on("GET /v2/tags/dance", 404, TestBackend.error("NOT_FOUND", "no tag"));

        final HashtagActivity page = open("dance");

        assertEquals("#dance", page.getTitle().toString());
        // A 404 for the tag record hides only the header; the popular posts still fill the grid
        // with both rows.
        assertEquals(View.GONE, page.findViewById(R.id.hashtag_header).getVisibility());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.feed)).getAdapter().getItemCount());
    }

    @Test
    public void createWithTagOpensTheChallengePrefab() {
        // Logged in, so the create button starts the prefab instead of asking for a login.
        Discover.logIn();
        backend.on("GET /v2/tags/dance", challenge(Discover.userJson("202", "maker", "Mia Maker")));
        final HashtagActivity page = open("dance");

        page.findViewById(R.id.fab).performClick();
        Screens.settle();

        final Intent prefab = Screens.startedIntent(page, PrefabActivity.class);
        // The tag goes into the caption parameter with its "#" percent-encoded as "%23".
        assertEquals("melribex://create/prefab/challenge?caption=%23dance", prefab.getDataString());
    }

    @Test
    public void createWhileLoggedOutAsksToLogInFirst() {
        backend.on("GET /v2/tags/dance", challenge(Discover.userJson("202", "maker", "Mia Maker")));
        final HashtagActivity page = open("dance");

        page.findViewById(R.id.fab).performClick();
        Screens.settle();

        // Logged out, the create button shows the login dialog under this fragment tag and starts
        // no activity.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("FG/HashtagActivity") instanceof LoginDialogFragment);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void followingTheCreatorSendsTheFollowAndRelabelsTheButton() {
        Discover.logIn();
        backend.on("GET /v2/tags/dance", challenge(Discover.userJson("202", "maker", "Mia Maker")))
               .on("POST /v2/users/self/relationships/following", TestBackend.ok("{\"user\":"
                       + Discover.userJson("202", "maker", "Mia Maker").replace("\"outboundFollowStatus\":\"NONE\"", "\"outboundFollowStatus\":\"FOLLOWS\"") + "}"));
        final HashtagActivity page = open("dance");

        page.findViewById(R.id.follow_button).performClick();
        Screens.settle();

        // The follow request sends only the creator's id as a form-encoded body.
        assertEquals("userId=202", backend.last("POST /v2/users/self/relationships/following").getBody().readUtf8());
        assertEquals(page.getString(R.string.fg_string_following), ((TextView) page.findViewById(R.id.follow_button)).getText().toString());
    }

    @Test
    public void aTagWithNoPostsShowsThePlaceholderRow() {
        // An empty page for "quiet": no items and a null cursor, so hasMore is false.
        backend.on("GET /v2/tags/quiet/popular", TestBackend.ok(Discover.page(POSTS, null)));

        final HashtagActivity page = open("quiet");

        final RecyclerView grid = page.findViewById(R.id.feed);
        // With no posts the adapter still reports one item, the NoFlipagramsView placeholder row.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(Screens.row(grid, 0) instanceof NoFlipagramsView);
        assertTrue(Screens.row(grid, 0).isShown());
    }
}
