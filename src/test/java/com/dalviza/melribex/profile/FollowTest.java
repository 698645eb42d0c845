/*
 * Exercises following from a profile header and from the follower screen's lists: follow,
 * confirmed unfollow, paging with a cursor, accepting and rejecting requests, removing a follower,
 * and the rule on private users. Each test registers backend routes, opens a screen from the host
 * activity and settles after every click so that requests finish; the assertions read both the
 * recorded request and the refreshed row views. beaProfileHeader opens user 102's profile and
 * keeps the ProfileActivity in a field, which the header tests read again after clicking.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.api.user.AuthApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static com.dalviza.melribex.profile.OtherProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: follow and unfollow, follow requests, the followers and following lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * Fake backend rule, torn down after every test; its routes are keyed by method and path.
     */
    @Rule public TestBackend backend = new TestBackend();
    private Activity host;

    @Before
    public void signIn() {
        Social.logIn();
        host = Screens.host();
    }

    @After
    public void signOut() {
        // Logging out keeps sign-in state from leaking into the next test.
        AuthApi.logout();
    }

    @Test
    public void followButtonOnAProfileFollowsTheUser() {
        // The reply carries Bea with FOLLOWS, so the header button's text should change to the
        // following string.
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok(Social.envelope(Social.bea("FOLLOWS"))));
        final View header = beaProfileHeader("NONE");

        header.findViewById(R.id.followButton).performClick();
        Screens.settle();

        final RecordedRequest follow = backend.last("POST /v2/users/self/relationships/following");
        // The follow is sent as a form body with Bea's id, 102.
        assertEquals("userId=102", follow.getBody().readUtf8());
        // The header is read again from row 0 of the profile's feed, so the check sees whatever
        // the feed shows after the update.
        assertEquals(host.getString(R.string.fg_string_following), text(Screens.row(profileScreen.findViewById(R.id.feed), 0), R.id.followButton));
    }

    @Test
    public void unfollowIsSentOnlyAfterTheUserConfirms() {
        backend.on("DELETE /v2/users/self/relationships/following/102", TestBackend.ok(Social.envelope(Social.bea("NONE"))));
        final View header = beaProfileHeader("FOLLOWS");

        // The first click only opens a confirmation dialog: no DELETE is recorded at that point.
        header.findViewById(R.id.followButton).performClick();
        Screens.settle();
        assertNull(backend.last("DELETE /v2/users/self/relationships/following/102"));

        // Tapping the dialog's first line confirms; only then does the DELETE go out, and the
        // button text returns to follow.
        Social.dialog().findViewById(R.id.line1_text).performClick();
        Screens.settle();
        assertEquals(host.getString(R.string.fg_string_follow), text(Screens.row(profileScreen.findViewById(R.id.feed), 0), R.id.followButton));
    }

    @Test
    public void followersCountOpensTheirFollowersList() {
        // Cal has NONE in both statuses, so his row should offer follow.
        backend.on("GET /v2/users/102/relationships/followers", TestBackend.ok(Social.page("users", null,
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "NONE"))));
        final View header = beaProfileHeader("NONE");

        // Tapping the followers count starts FollowerActivity from the profile screen, with the
        // followers title.
        header.findViewById(R.id.followersContainer).performClick();
        final FollowerActivity followers = Screens.started(profileScreen, FollowerActivity.class);

        assertEquals(host.getString(R.string.fg_string_followers), followers.getTitle().toString());
        final View row = Screens.row(followers.findViewById(R.id.notification_list_view), 0);
        // The row's message holds the full name and the username on two lines.
        assertEquals("Cal Cole\ncal", text(row, R.id.activity_message));
        assertEquals(host.getString(R.string.fg_string_follow), text(row, R.id.activity_button_follow));
    }

    @Test
    public void scrollingToTheEndOfTheListAsksForTheNextPageWithTheCursor() {
        // Twenty users fill the first page, and the reply carries the cursor c20 for the next one.
        final List<String> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            twenty.add(Social.userJson(String.valueOf(200 + i), "u" + i, "User " + i, "PUBLIC", "NONE", "NONE"));
        }
        backend.on("GET /v2/users/102/relationships/following", TestBackend.ok(Social.page("users", "c20", twenty.toArray(new String[0]))));
        FollowerActivity.start(host, 3, Social.user(Social.bea("NONE")));
        final FollowerActivity following = Screens.started(host, FollowerActivity.class);
        // The first request carries no afterCursor.
        assertNull(Screens.query(backend.last("GET /v2/users/102/relationships/following"), "afterCursor"));

        final RecyclerView list = following.findViewById(R.id.notification_list_view);
        // Bringing the last row, index 19, into view must ask for the next page, with the reply's
        // cursor as afterCursor and a limit of 20.
        list.scrollToPosition(19);
        Screens.settle();

        assertEquals("c20", Screens.query(backend.last("GET /v2/users/102/relationships/following"), "afterCursor"));
        assertEquals("20", Screens.query(backend.last("GET /v2/users/102/relationships/following"), "limit"));
    }

    @Test
    public void followingSomeoneFromAListFollowsThemAndMarksTheRow() {
        // Cal's outbound status is NONE and the other is FOLLOWED_BY, so his row offers follow
        // back; the follow reply turns outbound to FOLLOWS.
        backend.on("GET /v2/users/102/relationships/followers", TestBackend.ok(Social.page("users", null,
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "FOLLOWED_BY"))));
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok(Social.envelope(
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "FOLLOWS", "FOLLOWED_BY"))));
        FollowerActivity.start(host, 0, Social.user(Social.bea("NONE")));
        final FollowerActivity followers = Screens.started(host, FollowerActivity.class);
        final RecyclerView list = followers.findViewById(R.id.notification_list_view);
        assertEquals(host.getString(R.string.fg_string_follow_back), text(Screens.row(list, 0), R.id.activity_button_follow));

        Screens.row(list, 0).findViewById(R.id.activity_button_follow).performClick();
        Screens.settle();

        assertEquals("userId=103", backend.last("POST /v2/users/self/relationships/following").getBody().readUtf8());
        // After settling, the row is fetched again: its follow button is gone and the label beside
        // it reads following.
        final View row = Screens.row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.activity_button_follow).getVisibility());
        assertEquals(host.getString(R.string.fg_string_following), text(row, R.id.activity_button_followingOrRequested));
    }

    @Test
    public void acceptingAndRejectingFollowRequests() {
        // Two pending requests, both REQUESTED_BY; accepting Cal returns him as FOLLOWED_BY, and
        // rejecting Dee returns her with NONE.
        backend.on("GET /v2/users/self/relationships/follow-requests", TestBackend.ok(Social.page("users", null,
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "REQUESTED_BY"),
                Social.userJson("104", "dee", "Dee Dunn", "PUBLIC", "NONE", "REQUESTED_BY"))));
        backend.on("PUT /v2/users/self/relationships/follow-requests/103", TestBackend.ok(Social.envelope(
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "FOLLOWED_BY"))));
        backend.on("DELETE /v2/users/self/relationships/follow-requests/104", TestBackend.ok(Social.envelope(
                Social.userJson("104", "dee", "Dee Dunn", "PUBLIC", "NONE", "NONE"))));
        FollowerActivity.start(host, 1, Social.user(Social.me()));
        final FollowerActivity requests = Screens.started(host, FollowerActivity.class);
        final RecyclerView list = requests.findViewById(R.id.notification_list_view);
        assertEquals(host.getString(R.string.fg_string_approve_followers), requests.getTitle().toString());

        // Dee in row 1 is rejected before Cal in row 0 is accepted, so dropping a row never moves
        // Cal away from index 0.
        Screens.row(list, 1).findViewById(R.id.button_follow_reject).performClick();
        Screens.settle();
        Screens.row(list, 0).findViewById(R.id.button_follow_accept).performClick();
        Screens.settle();

        assertTrue(backend.last("DELETE /v2/users/self/relationships/follow-requests/104") != null);
        assertTrue(backend.last("PUT /v2/users/self/relationships/follow-requests/103") != null);
        // Only Cal's row remains, and as a follower whom the user does not follow it now offers
        // follow back.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(host.getString(R.string.fg_string_follow_back), text(Screens.row(list, 0), R.id.activity_button_follow));
    }

    @Test
    public void removingTheLastFollowerRemovesItAndClosesTheList() {
        // The list belongs to the signed-in user, id 101, and holds Cal as the only follower.
        backend.on("GET /v2/users/101/relationships/followers", TestBackend.ok(Social.page("users", null,
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "FOLLOWED_BY"))));
        backend.on("DELETE /v2/users/self/relationships/followers/103", TestBackend.ok(Social.envelope(
                Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "NONE"))));
        FollowerActivity.start(host, 2, Social.user(Social.me()));
        final FollowerActivity remove = Screens.started(host, FollowerActivity.class);

        // Removing that follower sends DELETE on followers/103; with the list then empty the
        // screen finishes.
        Screens.row(remove.findViewById(R.id.notification_list_view), 0).findViewById(R.id.button_follow_reject).performClick();
        Screens.settle();

        assertTrue(backend.last("DELETE /v2/users/self/relationships/followers/103") != null);
        assertTrue(remove.isFinishing());
    }

    @Test
    public void privateUsersListsDoNotOpenButYourOwnDo() {
        // For another user who is private and not followed, start launches nothing.
        FollowerActivity.start(host, 0, Social.user(Social.userJson("103", "cal", "Cal Cole", "PRIVATE", "NONE", "NONE")));
        assertNull(shadowOf(host).getNextStartedActivity());

        // The signed-in user is made private through AuthApi.updateUser, and their own list must
        // still open.
        AuthApi.updateUser(Social.user(Social.userJson(Social.ME, "ann", "Ann Able", "PRIVATE", "NONE", "NONE")));
        FollowerActivity.start(host, 0, AuthApi.getCurrentUser());
        assertEquals(FollowerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Set by beaProfileHeader; the header tests read the feed through it after each click.
     */
    private ProfileActivity profileScreen;

    /**
     * Stubs user 102 with the given outbound status and an empty posts page, opens the profile by
     * id and returns the feed's row 0, which is the header.
     */
    private View beaProfileHeader(String outbound) {
        backend.on("GET /v2/users/102", TestBackend.ok(Social.envelope(Social.bea(outbound))));
        backend.on("GET /v2/users/102/flipagrams", TestBackend.ok(Social.page("flipagrams", null)));
        ProfileActivity.startWithUserId(host, "102");
        profileScreen = Screens.started(host, ProfileActivity.class);
        return Screens.row(profileScreen.findViewById(R.id.feed), 0);
    }
}
