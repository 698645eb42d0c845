/*
 * Exercises the profile toolbar's block, unblock and report items against a stubbed backend. Each
 * test signs in through `Social` and takes a host screen from `Screens`. `openBea` stubs user
 * 102's profile and an empty flipagram page, starts `ProfileActivity` from the host and returns
 * it. `menu` settles pending work before it reads the toolbar, so item visibility reflects the
 * latest server reply, and the block and unblock items are expected to swap after each action.
 * Outcomes are read from the recorded requests and the latest toast.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: block, unblock and report a user from their profile. */
@RunWith(RobolectricTestRunner.class)
public class BlockReportTest {
    @Rule public TestBackend backend = new TestBackend();
    private Activity host;

    @Before
    public void signIn() {
        // Signs in as user 101; the profile under test is 102, so the block and report items
        // apply.
        Social.logIn();
        host = Screens.host();
    }

    @After
    public void signOut() {
        // Logs out even if the test failed, so the next test starts signed out before its own
        // login.
        AuthApi.logout();
    }

    @Test
    public void blockingAUserBlocksThemAndOffersUnblockInstead() {
        // The reply is Bea already blocked, so the menu can switch to unblock from the server's
        // answer.
        backend.on("POST /v2/users/self/relationships/blocked", TestBackend.ok(Social.envelope(blockedBea())));
        final ProfileActivity profile = openBea(Social.bea("NONE"));
        assertTrue(menu(profile).findItem(R.id.menu_item_block_user).isVisible());
        assertFalse(menu(profile).findItem(R.id.menu_item_unblock_user).isVisible());

        shadowOf(profile).clickMenuItem(R.id.menu_item_block_user);
        Screens.settle();

        // The block request carries only the target id as a form body.
        assertEquals("userId=102", backend.last("POST /v2/users/self/relationships/blocked").getBody().readUtf8());
        assertEquals(profile.getString(R.string.fg_string_user_blocked), ShadowToast.getTextOfLatestToast());
        assertFalse(menu(profile).findItem(R.id.menu_item_block_user).isVisible());
        assertTrue(menu(profile).findItem(R.id.menu_item_unblock_user).isVisible());
    }

    @Test
    public void unblockingAUserUnblocksThemAndOffersBlockAgain() {
        // The unblock reply returns Bea unblocked, which restores the block item.
        backend.on("DELETE /v2/users/self/relationships/blocked/102", TestBackend.ok(Social.envelope(Social.bea("NONE"))));
        final ProfileActivity profile = openBea(blockedBea());

        shadowOf(profile).clickMenuItem(R.id.menu_item_unblock_user);
        Screens.settle();

        assertNotNull(backend.last("DELETE /v2/users/self/relationships/blocked/102"));
        assertEquals(profile.getString(R.string.fg_string_user_unblocked), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(profile).findItem(R.id.menu_item_block_user).isVisible());
        assertFalse(menu(profile).findItem(R.id.menu_item_unblock_user).isVisible());
    }

    @Test
    public void reportingAUserReportsThemAndSaysSo() {
        // Reporting is a PUT on the user's own report route; its reply leaves Bea's status
        // unchanged.
        backend.on("PUT /v2/users/102/report", TestBackend.ok(Social.envelope(Social.bea("NONE"))));
        final ProfileActivity profile = openBea(Social.bea("NONE"));

        shadowOf(profile).clickMenuItem(R.id.menu_item_report_user);
        Screens.settle();

        assertNotNull(backend.last("PUT /v2/users/102/report"));
        assertEquals(profile.getString(R.string.fg_string_report_user_reported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockingWhileSignedOutAsksToSignInAndSendsNothing() {
        // Signs out first; the device route is stubbed with a device access token for the
        // signed-out app.
        AuthApi.logout();
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token\"}"));
        final ProfileActivity profile = openBea(Social.bea("NONE"));

        shadowOf(profile).clickMenuItem(R.id.menu_item_block_user);
        Screens.settle();

        // The login prompt is added under this tag; finding it and seeing no block request shows
        // the action stopped at sign-in.
        final Fragment prompt = profile.getSupportFragmentManager().findFragmentByTag("FG/ProfileActivity");
        assertTrue(prompt instanceof LoginDialogFragment);
        assertNull(backend.last("POST /v2/users/self/relationships/blocked"));
    }

    @Test
    public void ownProfileOffersNeitherBlockNorMessage() {
        // The user's own id is 101, so both the profile and flipagram routes are stubbed for that
        // id instead of 102.
        backend.on("GET /v2/users/101", TestBackend.ok(Social.envelope(Social.me())));
        backend.on("GET /v2/users/101/flipagrams", TestBackend.ok(Social.page("flipagrams", null)));
        ProfileActivity.startWithUserId(host, Social.ME);
        final ProfileActivity profile = Screens.started(host, ProfileActivity.class);

        assertFalse(menu(profile).findItem(R.id.menu_item_block_user).isVisible());
        assertFalse(menu(profile).findItem(R.id.menu_item_message).isVisible());
        // Report stays visible on the user's own profile, while block and message are hidden.
        assertTrue(menu(profile).findItem(R.id.menu_item_report_user).isVisible());
    }

    private static String blockedBea() {
        // Works only if the exact field text appears in `Social.bea`'s JSON; otherwise `replace`
        // returns the JSON unchanged and Bea would not be blocked.
        return Social.bea("NONE").replace("\"outboundBlockStatus\":\"NONE\"", "\"outboundBlockStatus\":\"BLOCKED_BY_YOU\"");
    }

    private ProfileActivity openBea(String beaJson) {
        // Both routes the profile loads are stubbed before the screen starts, so its first fetch
        // gets these replies.
        backend.on("GET /v2/users/102", TestBackend.ok(Social.envelope(beaJson)));
        backend.on("GET /v2/users/102/flipagrams", TestBackend.ok(Social.page("flipagrams", null)));
        ProfileActivity.startWithUserId(host, "102");
        return Screens.started(host, ProfileActivity.class);
    }

    private static Menu menu(ProfileActivity profile) {
        // Settles first so menu changes after a reply have run before the items are read.
        Screens.settle();
        return ((Toolbar) profile.findViewById(R.id.fg_tool_bar)).getMenu();
    }
}
