/*
 * Opens links as the system would deliver them, through Links.openFromOutside, and compares the
 * ordered list of screens started with the expected class names. Each test runs logged in (set
 * before, cleared after), so links that need an account route at once. The DM routes start the
 * main screen and the inbox before their target screen. The external-invite route first posts the
 * invite key to the backend and opens the room only when the join succeeds, landing in the inbox
 * otherwise. Where a link names an id, it must show up in an extra of the last screen started.
 */
package com.dalviza.melribex.navigation;

import android.content.Intent;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J34: each link route opens its screen, carrying the id from the link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRoutesTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logIn() throws Exception {
        Links.logIn();
    }

    @After
    public void logOut() {
        Links.logOut();
    }

    /**
     * When value is not null, it must appear among the extras of the last screen started, the one
     * the link points at; any earlier screens form the back stack.
     */
    private static void opens(String link, String value, String... screens) {
        List<Intent> started = Links.openFromOutside(link);
        assertEquals(link, Arrays.asList(screens), Screens.names(started));
        if (value != null) {
            assertTrue(link + " carries " + value, Links.carries(started.get(started.size() - 1), value));
        }
    }

    @Test
    public void eachRouteOpensItsScreen() {
        String room = UUID.randomUUID().toString();
        // The id in the path, 42, must reach the profile screen as an extra.
        opens("melribex://user/42", "42", ".profile.ProfileActivity");
        opens("melribex://user/self/followers/pending", null, ".activity.follower.FollowerActivity");
        opens("melribex://melribex/123", "123", ".feed.MelribexDetailActivity");
        opens("melribex://melribex/123/comments/9", "9", ".feed.MelribexDetailActivity");
        opens("melribex://hashtag/sunset", "sunset", ".hashtag.HashtagActivity");
        opens("melribex://artist/7", "7", ".music.ArtistProfileActivity");
        // DM links start the main screen and the inbox first, then the target.
        opens("melribex://dm/inbox", null, ".MainActivity", ".dm.inbox.DirectMessageInboxActivity");
        opens("melribex://dm/invites", null,
                ".MainActivity", ".dm.inbox.DirectMessageInboxActivity", ".dm.invites.DirectMessagePendingInvitesActivity");
        opens("melribex://dm/rooms/create", null,
                ".MainActivity", ".dm.inbox.DirectMessageInboxActivity", ".dm.create.DirectMessageCreateRoomActivity");
        opens("melribex://dm/rooms/" + room, room,
                ".MainActivity", ".dm.inbox.DirectMessageInboxActivity", ".dm.thread.DirectMessageThreadActivity");
        // This route only selects a tab; the carried value is the tab's name, Explore.
        opens("melribex://navigate/explore", "Explore", ".MainActivity");
        opens("melribex://find-friends", null, ".activity.followFriends.FollowFriendsActivity");
        // A wrapped link: the uri parameter, once decoded, is the hashtag link that gets routed,
        // so the hashtag screen carries "wrapped".
        opens("melribex://push-notification-tapped?uri=melribex%3A%2F%2Fhashtag%2Fwrapped", "wrapped", ".hashtag.HashtagActivity");
        opens("melribex://melribex.com/f/55", "55", ".feed.MelribexDetailActivity");
        // Only the last screen is checked for the prefab link; the caption in the query is
        // URL-encoded (%20 a space, %23 a #).
        List<Intent> prefab = Links.openFromOutside("melribex://create/prefab/summer?caption=fun%20%23beach");
        assertEquals(".prefab.PrefabActivity", Screens.names(prefab).get(prefab.size() - 1));
    }

    @Test
    public void usernameLinkLooksTheUserUpBeforeOpeningTheProfile() {
        // The username route needs the user's id, so it asks the backend for the user by username
        // before opening the profile.
        backend.on("GET /v2/users", TestBackend.ok("{\"user\":{\"id\":\"77\",\"username\":\"bob\"}}"));

        List<Intent> started = Links.openFromOutside("melribex://username/bob");

        assertEquals("bob", Screens.query(backend.last("GET /v2/users"), "username"));
        assertEquals(Collections.singletonList(".profile.ProfileActivity"), Screens.names(started));
    }

    @Test
    public void anExternalInviteJoinsTheRoomAndOpensIt() {
        String room = UUID.randomUUID().toString();
        backend.on("POST /v2/dm/invites/external", TestBackend.ok("{\"room\":{\"id\":\"" + room + "\",\"name\":\"Club\","
                + "\"dateCreated\":\"2020-01-01 10:00:00.000\",\"members\":[" + Links.USER + "]}}"));

        List<Intent> started = Links.openFromOutside("melribex://dm/invites/key-99");

        // The invite key from the path is sent form-encoded as inviteKey.
        assertEquals("inviteKey=key-99", backend.last("POST /v2/dm/invites/external").getBody().readUtf8());
        assertEquals(Arrays.asList(".MainActivity", ".dm.inbox.DirectMessageInboxActivity", ".dm.thread.DirectMessageThreadActivity"),
                Screens.names(started));
        // Index 2 is the thread screen, after the main screen and the inbox.
        assertTrue(Links.carries(started.get(2), room));
    }

    @Test
    public void aRefusedExternalInviteLandsInTheInbox() {
        // An error reply stops short of the thread; the back stack up to the inbox still opens.
        backend.on("POST /v2/dm/invites/external", TestBackend.error("INVITE_EXPIRED", "Expired"));

        List<Intent> started = Links.openFromOutside("melribex://dm/invites/key-old");

        assertEquals(Arrays.asList(".MainActivity", ".dm.inbox.DirectMessageInboxActivity"), Screens.names(started));
    }

    @Test
    public void anUnknownLinkFallsBackToTheMainScreen() {
        // A path that matches no route falls back to the main screen alone.
        assertEquals(Collections.singletonList(".MainActivity"), Screens.names(Links.openFromOutside("melribex://nowhere/at/all")));
    }
}
