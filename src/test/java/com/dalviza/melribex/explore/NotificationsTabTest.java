/*
 * Tests the notifications tab of the main screen: listing follows, following back, opening one's
 * own post from a like, the empty state, the follow-request header and paging. setUp signs in and
 * registers default replies: a first page with one follow, a request count of zero and an empty
 * request list. Tests override those routes before opening the tab with Discover.main. Small
 * builders produce activity rows as JSON and wrap them in a page that carries the server's
 * lastViewed time.
 */
package com.dalviza.melribex.explore;

import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.metrics.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J27: the notifications (activity) tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest {
    /**
     * Registered with its full query, so a request for a later page with afterCursor does not
     * match this route.
     */
    private static final String FIRST_PAGE = "GET /v2/users/self/activity/notifications?limit=20";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        Discover.logIn();
        // These defaults give one follow and zero pending requests. The empty-state tests replace
        // only the route they need to change.
        backend.on(FIRST_PAGE, notifications(null, follow("n1")))
               .on("GET /v2/users/self/relationships/follow-requests/count", TestBackend.ok("{\"count\":0}"))
               .on("GET /v2/users/self/relationships/follow-requests", TestBackend.ok("{\"cursor\":{\"hasMore\":false},\"users\":[]}"));
    }

    private static String follow(String id) {
        // The follower has user id 202, which the follow-back test expects to see in the POST
        // body.
        return "{\"id\":\"" + id + "\",\"activityType\":\"UserFollowedActivity\",\"dateCreated\":\"2026-12-01 10:00:00.000\",\"follower\":"
                + Discover.userJson("202", "annie", "Annie Hall") + "}";
    }

    /** Bruno's like of a post of the signed-in user's, as the server sends it. */
    private static String likedYourPost(String id) {
        // Swaps the post's creator for the signed-in user, which makes the post one's own, and
        // inserts an originalVideo field just before covers. This depends on postJson containing
        // that exact userJson and a "covers" key; otherwise the replacements change nothing.
        final String mine = Discover.postJson("p1")
                .replace(Discover.userJson("202", "maker", "Maker"), Discover.userJson(Discover.ME, "ann", "Ann"))
                .replace("\"covers\"", "\"originalVideo\":{\"url\":\"file:///nonexistent/p1.mp4\",\"width\":720,\"height\":1280},\"covers\"");
        return "{\"id\":\"" + id + "\",\"activityType\":\"MelribexLikedActivity\",\"dateCreated\":\"2026-12-01 10:00:00.000\",\"user\":"
                + Discover.userJson("202", "bruno", "Bruno Keller") + ",\"melribex\":" + mine + "}";
    }

    /** A page of activity, all of it older than the server's last-viewed time (so under no "new" header). */
    private static String notifications(String next, String... rows) {
        final String page = Discover.page("activities", next, rows);
        // Removes the page's closing brace and splices lastViewed into the top-level object.
        return TestBackend.ok(page.substring(0, page.length() - 1) + ",\"lastViewed\":\"2026-12-05 00:00:00.000\"}");
    }

    @Test
    public void notificationsTabListsWhoFollowedYou() {
        final MainActivity main = Discover.main(Tab.Notification);

        final RecyclerView list = main.findViewById(R.id.notification_list_view);
        assertTrue(list.isShown());
        // The row texts are the failure message, so a mismatch shows what the list held.
        assertTrue(Discover.texts(list).toString(), Discover.texts(list).toString().contains("Annie Hall started following you."));
        // The first page asks for 20 rows.
        assertEquals("20", Screens.query(backend.last("GET /v2/users/self/activity/notifications"), "limit"));
    }

    @Test
    public void followBackFromARowSendsTheFollowForThatUser() {
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok("{\"user\":" + Discover.userJson("202", "annie", "Annie Hall") + "}"));
        final MainActivity main = Discover.main(Tab.Notification);

        final RecyclerView list = main.findViewById(R.id.notification_list_view);
        Screens.row(list, 0).findViewById(R.id.activity_button_follow).performClick();
        Screens.settle();

        // The follow is sent form-encoded with the follower's id taken from the row.
        assertEquals("userId=202", backend.last("POST /v2/users/self/relationships/following").getBody().readUtf8());
    }

    @Test
    public void yourOwnPostOpenedFromALikeOffersNoFollow() {
        // The detail screen fetches the signed-in user's profile, so that route is served here and
        // its request is checked below.
        backend.on(FIRST_PAGE, notifications(null, likedYourPost("n2")))
               .on("GET /v2/users/" + Discover.ME, TestBackend.ok("{\"user\":" + Discover.userJson(Discover.ME, "ann", "Ann") + "}"));
        final MainActivity main = Discover.main(Tab.Notification);

        Screens.row(main.findViewById(R.id.notification_list_view), 0).findViewById(R.id.activity_melribex_icon).performClick();
        Screens.settle();
        final MelribexDetailActivity detail = Screens.started(main, MelribexDetailActivity.class);

        assertNotNull(backend.last("GET /v2/users/" + Discover.ME));
        // Viewing one's own post must hide the follow controls.
        assertFalse(detail.findViewById(R.id.followContainer).isShown());
    }

    @Test
    public void noActivityAndNoRequestsShowsTheEmptyState() {
        // An empty page plus the default count of zero leaves nothing to list.
        backend.on(FIRST_PAGE, notifications(null));
        final MainActivity main = Discover.main(Tab.Notification);

        assertTrue(main.findViewById(R.id.empty_state_view).isShown());
        assertFalse(main.findViewById(R.id.notification_list_view).isShown());
    }

    @Test
    public void pendingFollowRequestsHeadTheList() {
        // Two pending requests, so the first row should be the many-requests header formatted with
        // "2".
        backend.on("GET /v2/users/self/relationships/follow-requests/count", TestBackend.ok("{\"count\":2}"))
               .on("GET /v2/users/self/relationships/follow-requests", TestBackend.ok("{\"cursor\":{\"hasMore\":false},\"users\":["
                       + Discover.userJson("301", "bo", "Bo") + "," + Discover.userJson("302", "cy", "Cy") + "]}"));
        final MainActivity main = Discover.main(Tab.Notification);

        final RecyclerView list = main.findViewById(R.id.notification_list_view);
        assertTrue(Discover.texts(Screens.row(list, 0)).toString(),
                Discover.texts(Screens.row(list, 0)).contains(main.getString(R.string.fg_string_message_many_requests, "2")));
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageWithTheCursor() {
        // Twenty rows fill the whole first page of limit 20, and the page carries cursor c2.
        final String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = follow("n" + i);
        }
        // The second page is registered under its exact query and holds one extra row, n99.
        backend.on("GET /v2/users/self/activity/notifications?afterCursor=c2&limit=20", notifications(null, follow("n99")))
               .on(FIRST_PAGE, notifications("c2", rows));
        final MainActivity main = Discover.main(Tab.Notification);

        final RecyclerView list = main.findViewById(R.id.notification_list_view);
        final int firstPage = list.getAdapter().getItemCount();
        // Reaches the last row of the first page before the nudge below.
        Screens.row(list, firstPage - 1);
        list.scrollBy(0, 50);
        Screens.settle();

        assertEquals("c2", Screens.query(backend.last("GET /v2/users/self/activity/notifications"), "afterCursor"));
        // Exactly one row, the one from the second page, must be appended.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
        assertNotNull(Screens.row(list, firstPage));
    }

    @Test
    public void aRequestCountWithNoRequestsOnItsPageStillShowsTheEmptyState() {
        // A request count of 2 with an empty request list must not produce a header, so the empty
        // state still shows.
        backend.on(FIRST_PAGE, notifications(null))
               .on("GET /v2/users/self/relationships/follow-requests/count", TestBackend.ok("{\"count\":2}"));
        final MainActivity main = Discover.main(Tab.Notification);

        assertTrue(main.findViewById(R.id.empty_state_view).isShown());
        assertFalse(main.findViewById(R.id.notification_list_view).isShown());
    }
}
