/*
 * Checks the main screen's layout in each login state: which fragment fills each of the four tab
 * containers, which one is shown, and how the bottom bar and the Starter pick the tab. Screens are
 * reached through the launcher and MainFixtures.follow, or built from a Starter intent. setUp
 * starts each test logged out on a fresh install and answers the app-version check on the test
 * backend. The last test pauses a logged-out screen, logs in, resumes it, and expects a logged-in
 * relaunch that keeps the tab.
 */
package com.dalviza.melribex.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.fragment_notifications.NotificationsFragment;
import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.home.ExploreNativeFragment;
import com.dalviza.melribex.home.LoggedInDualFeedFragment;
import com.dalviza.melribex.home.LoggedOutDualFeedFragment;
import com.dalviza.melribex.home.MyProfileSoloFragmentV3;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.metrics.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.dalviza.melribex.main.MainFixtures.follow;
import static com.dalviza.melribex.main.MainFixtures.launch;
import static com.dalviza.melribex.main.MainFixtures.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: its four tabs logged in and logged out, the Starter, and the relaunch on login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        DeviceHost.setUp();
        // Logged out with cleared preferences, so each test picks its own login state.
        MainFixtures.freshInstall(backend);
        backend.on("GET /v2/devices/app-versions", TestBackend.ok(MainFixtures.APP_VERSIONS_JSON));
    }

    /**
     * A tab is the fragment found by its container id, not by a tag.
     */
    private static Fragment tab(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * All four tab fragments stay added and only their hidden flag differs; the message names the
     * tab by its resource entry so a failure says which one.
     */
    private static void assertOnlyVisible(MainActivity main, int visibleId) {
        for (int id : new int[]{R.id.feedFragment, R.id.exploreFragment, R.id.notificationsFragment, R.id.myProfileFragment}) {
            // For visibleId feedFragment, the feed must be shown and the explore, notifications
            // and profile tabs hidden.
            assertEquals("tab " + main.getResources().getResourceEntryName(id), id == visibleId, !tab(main, id).isHidden());
        }
    }

    @Test
    public void loggedInLaunchShowsTheFourTabsAndTheBarSwitchesThem() {
        // Logged in before the launcher runs, so follow finds a MainActivity as the screen it
        // started.
        logIn();

        final MainActivity main = follow(launch(), MainActivity.class).get();

        assertTrue(tab(main, R.id.feedFragment) instanceof LoggedInDualFeedFragment);
        assertTrue(tab(main, R.id.exploreFragment) instanceof ExploreNativeFragment);
        assertTrue(tab(main, R.id.notificationsFragment) instanceof NotificationsFragment);
        assertTrue(tab(main, R.id.myProfileFragment) instanceof MyProfileSoloFragmentV3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBar).getVisibility());
        assertOnlyVisible(main, R.id.feedFragment);
        // getLatestDialog is null when no dialog has been shown, so any prompt over the screen
        // fails here.
        assertNull("a prompt shows over the main screen", ShadowDialog.getLatestDialog());

        main.findViewById(R.id.bottombar_profile).performClick();
        // Idling applies the tab switch the click posted before visibility is checked.
        ShadowLooper.idleMainLooper();

        assertOnlyVisible(main, R.id.myProfileFragment);
        assertEquals(Tab.MyProfile, main.bottomBar.getActiveTab());
    }

    @Test
    public void starterOpensTheTabItNames() {
        logIn();
        final MainActivity first = follow(launch(), MainActivity.class).get();

        // A Starter built on an existing screen starts a new main screen; the tab reaches it only
        // through the intent that follow rebuilds.
        new MainActivity.Starter(first).withTab(Tab.Notification).start();
        final MainActivity main = follow(first, MainActivity.class).get();

        assertOnlyVisible(main, R.id.notificationsFragment);
        assertTrue(main.findViewById(R.id.bottombar_notifications).isSelected());
    }

    @Test
    public void loggedOutUserGetsTheLoggedOutTabsAndTheLoginPromptFromHome() {
        // Built straight from the Starter's intent on the launcher; with no login, the logged-out
        // layout is expected.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.Starter(launch()).intent).setup().get();
        ShadowLooper.idleMainLooper();

        final Fragment home = tab(main, R.id.feedFragment);
        assertTrue(home instanceof LoggedOutDualFeedFragment);
        // The logged-out layout hides the bottom bar entirely, GONE rather than INVISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.bottomBar).getVisibility());

        home.getView().findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();

        final FragmentManager fragments = main.getSupportFragmentManager();
        // The login prompt is looked up as a fragment under this tag.
        assertTrue(fragments.findFragmentByTag("Fg/MainActivity") instanceof LoginDialogFragment);
    }

    @Test
    public void loggingInWhileAwayRelaunchesTheLoggedInLayoutOnTheSameTab() {
        // Explore is chosen so the relaunch can be seen to keep the tab instead of falling back to
        // the feed.
        final ActivityController<MainActivity> loggedOut = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.Starter(launch()).withTab(Tab.Explore).intent).setup();
        ShadowLooper.idleMainLooper();
        // Pausing first means the login happens while the screen is in the background, and the
        // resume is where it must notice the change.
        loggedOut.pause();

        logIn();
        loggedOut.resume();

        // The logged-out screen finishes and starts a fresh MainActivity rather than swapping its
        // fragments in place.
        assertTrue(loggedOut.get().isFinishing());
        final MainActivity main = follow(loggedOut.get(), MainActivity.class).get();
        assertTrue(tab(main, R.id.feedFragment) instanceof LoggedInDualFeedFragment);
        assertOnlyVisible(main, R.id.exploreFragment);
        // The relaunched screen is already logged in, so it stays open.
        assertFalse(main.isFinishing());
    }
}
