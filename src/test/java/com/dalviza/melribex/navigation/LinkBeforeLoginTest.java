/*
 * Runs logged out with only a device token and follows what the link handler does in that state. A
 * link that needs an account opens the landing screen and is kept as a pending
 * CALLBACK_AFTER_LOGIN action; a password login through LoginActivity then replays it and removes
 * it. Links without that need open at once, and referral data passed to BranchIO is turned into a
 * link and routed. DeepLinkManager.handleUri returns whether it took a link. Every test starts and
 * ends logged out with no pending action, since Prefs outlives a test.
 */
package com.dalviza.melribex.navigation;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.LooperClockScheduler;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.util.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J34: a link that needs an account waits for the login and then opens (CALLBACK_AFTER_LOGIN);
 * links that don't open at once; links coming back from a shared (Branch) link are routed too.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkBeforeLoginTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void loggedOut() {
        // Also clears any pending link, so one left by another test can't be replayed here.
        Links.logOut();
        LooperClockScheduler.install();
        // A device token without a user, as a logged-out install has.
        Prefs.setFgAccessToken("device-token");
    }

    @After
    public void logOut() {
        Links.logOut();
    }

    @Test
    public void aLinkThatNeedsAnAccountOpensRightAfterTheLogin() {
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + Links.USER + ",\"accessToken\":\"user-token\"}"));

        // Logged out, the DM inbox link stops at the landing screen.
        assertEquals(Collections.singletonList(".login.LandingActivity"), Screens.names(Links.openFromOutside("melribex://dm/inbox")));

        // The login screen is built directly, and the form is filled and submitted as a user
        // would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText("cat");
        ((TextView) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.login).performClick();
        // Idling delivers the login reply and lets the waiting link run.
        ShadowLooper.idleMainLooper();

        assertTrue(AuthApi.isLoggedIn());
        // The waiting link opens just as it would for a logged-in user, main screen and inbox
        // included.
        assertEquals(Arrays.asList(".MainActivity", ".dm.inbox.DirectMessageInboxActivity"), Screens.names(Screens.startedScreens()));
        // The pending action is removed once used, so a later login won't open it again.
        assertNull(Prefs.getPendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name()));
    }

    @Test
    public void aLinkThatNeedsNoAccountOpensAtOnce() {
        List<Intent> started = Links.openFromOutside("melribex://hashtag/sunset");

        assertEquals(Collections.singletonList(".hashtag.HashtagActivity"), Screens.names(started));
        assertNull(Prefs.getPendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name()));
    }

    @Test
    public void aSharedLinkOpensTheLinkItWasMadeFor() throws Exception {
        // Both keys are set to show which wins: fg_deeplink is routed and the path is ignored.
        JSONObject referral = new JSONObject()
                .put("fg_deeplink", "melribex://hashtag/shared")
                .put("$deeplink_path", "hashtag/ignored");

        BranchIO.onReferralInit(Screens.host(), referral, null);

        List<Intent> started = Screens.startedScreens();
        assertEquals(Collections.singletonList(".hashtag.HashtagActivity"), Screens.names(started));
        assertTrue(Links.carries(started.get(0), "shared"));
    }

    @Test
    public void aSharedLinkWithOnlyAPathOpensThatPath() throws Exception {
        // With no fg_deeplink, the path alone is routed: artist/9 opens the artist profile
        // carrying 9.
        BranchIO.onReferralInit(Screens.host(), new JSONObject().put("$deeplink_path", "artist/9"), null);

        List<Intent> started = Screens.startedScreens();
        assertEquals(Collections.singletonList(".music.ArtistProfileActivity"), Screens.names(started));
        assertTrue(Links.carries(started.get(0), "9"));
    }

    @Test
    public void aShareHostLinkIsHandedBackToTheSystem() {
        Uri link = Uri.parse("https://dl.shareapp.example/abc");

        // true means handled: the link is sent back out as a plain VIEW intent for the system to
        // resolve, not opened inside the app.
        assertTrue(DeepLinkManager.getInstance().handleUri(Screens.host(), link));

        List<Intent> started = Screens.startedScreens();
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals(link, started.get(0).getData());
        // A link that matches no route and no share host is not handled, so the call returns
        // false.
        assertFalse(DeepLinkManager.getInstance().handleUri(Screens.host(), Uri.parse("melribex://nowhere")));
    }
}
