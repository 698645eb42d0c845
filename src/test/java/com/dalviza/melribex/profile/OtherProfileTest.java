/*
 * Opens ProfileActivity for a user other than the signed-in one, by id or through a username
 * lookup, against stubbed routes, and checks the header, the posts request and the not-found and
 * private cases. text() is also imported statically by the other profile tests to read a
 * TextView's text under a root view.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: another user's profile, opened by id or by username. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {
    @Rule public TestBackend backend = new TestBackend();
    private Activity host;

    @Before
    public void signIn() {
        Social.logIn();
        host = Screens.host();
    }

    @After
    public void signOut() {
        AuthApi.logout();
    }

    @Test
    public void profileShowsTheUserWithAFollowButtonAndTheirPosts() {
        // Bea's profile, and a posts page holding one post by her.
        backend.on("GET /v2/users/102", TestBackend.ok(Social.envelope(Social.bea("NONE"))));
        backend.on("GET /v2/users/102/flipagrams", TestBackend.ok(Social.page("flipagrams", null, Social.post("f1", Social.bea("NONE")))));

        ProfileActivity.startWithUserId(host, "102");
        final ProfileActivity profile = Screens.started(host, ProfileActivity.class);

        final RecyclerView feed = profile.findViewById(R.id.feed);
        final View header = Screens.row(feed, 0);
        assertEquals("Bea Banks", text(header, R.id.user_name));
        assertEquals("bea", text(header, R.id.user_real_name));
        assertEquals("5", text(header, R.id.followers));
        assertEquals(profile.getString(R.string.fg_string_follow), text(header, R.id.followButton));
        // On another user's profile the edit button is hidden and follow is shown instead.
        assertEquals(View.GONE, header.findViewById(R.id.editProfileButton).getVisibility());
        // Another user's posts are requested with status PUBLIC.
        assertEquals("PUBLIC", Screens.query(backend.last("GET /v2/users/102/flipagrams"), "status"));
        // Two items: the header row and the one post.
        assertEquals(2, feed.getAdapter().getItemCount());
    }

    @Test
    public void profileByUsernameLooksTheUserUpAndOpensTheirProfile() {
        // Both routes are stubbed: the lookup by username, then the profile load for user 102.
        backend.on("GET /v2/users", TestBackend.ok(Social.envelope(Social.bea("NONE"))));
        backend.on("GET /v2/users/102", TestBackend.ok(Social.envelope(Social.bea("NONE"))));

        ProfileActivity.startByUsername(host, "bea");
        Screens.settle();

        // The lookup sends the name as the username query parameter.
        assertEquals("bea", Screens.query(backend.last("GET /v2/users"), "username"));
        final ProfileActivity profile = Screens.started(host, ProfileActivity.class);
        assertEquals("Bea Banks", text(Screens.row(profile.findViewById(R.id.feed), 0), R.id.user_name));
    }

    @Test
    public void unknownUserShowsAnErrorWhoseOkClosesTheProfile() {
        // A 404 must show the does-not-exist message, and the dialog's OK button finishes the
        // profile.
        backend.on("GET /v2/users/109", 404, TestBackend.error("NOT_FOUND", "no such user"));

        ProfileActivity.startWithUserId(host, "109");
        final ProfileActivity profile = Screens.started(host, ProfileActivity.class);

        final AlertDialog dialog = (AlertDialog) Social.dialog();
        assertEquals(profile.getString(R.string.fg_string_error_user_does_not_exist),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void privateProfileYouDoNotFollowShowsThePrivateNoticeAndLoadsNoPosts() {
        backend.on("GET /v2/users/103", TestBackend.ok(Social.envelope(
                Social.userJson("103", "cal", "Cal Cole", "PRIVATE", "NONE", "NONE"))));

        ProfileActivity.startWithUserId(host, "103");
        final ProfileActivity profile = Screens.started(host, ProfileActivity.class);

        final RecyclerView feed = profile.findViewById(R.id.feed);
        // Row 1, just after the header, shows the private layout, and no posts request is ever
        // made for this user.
        final View empty = Screens.row(feed, 1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.privateLayout).getVisibility());
        assertNull(backend.last("GET /v2/users/103/flipagrams"));
    }

    /**
     * Casts without a check: id must name a TextView under root, or the call throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
