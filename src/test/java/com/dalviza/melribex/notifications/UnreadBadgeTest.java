package com.dalviza.melribex.notifications;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: the unread badge of the bottom bar. A login sets the app to watch its notifications; a
 * badge push then makes the main screen fetch the unread counts, which set the badge. The badge
 * manager is one for the process and samples the notifications on the scheduler of the moment it
 * is made, which an earlier test's end would leave stopped: the config sets this class apart in a
 * sandbox of its own, where the manager is made anew, as in a fresh app process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalviza.melribex.notifications")
public class UnreadBadgeTest {
    private static final String UNREAD = "GET /v2/users/self/activity/notifications/unread_count";

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logIn() {
        AuthApi.logout();
        Prefs.setFgAccessToken("device-token");
        Prefs.setNotificationsEnabled(true);
        backend.on("POST /v2/users/authenticate", TestBackend.ok("{\"user\":" + Device.USER + ",\"accessToken\":\"token-3\"}"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText("dee@example.org");
        ((TextView) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.login).performClick();
        Screens.settle();
        assertTrue(AuthApi.isLoggedIn());
    }

    @After
    public void logOut() {
        Device.logOut();
    }

    @Test
    public void aBadgePushFetchesTheUnreadCountsAndTheBadgeShowsUntilTheTabIsOpened() {
        backend.on(UNREAD, TestBackend.ok("{\"activityCounts\":{\"likes\":2,\"comments\":0,\"follows\":1}}"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.Starter(Device.app()).intent).setup().get();
        Screens.settle();
        final ImageView icon = main.bottomBar.notificationsTab.icon;

        Device.push("fg_type", "2", "fg_activity_badge_count", "3");
        Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);
        Screens.settle();

        assertNotNull(backend.last(UNREAD));
        assertTrue(Prefs.hasUnreadActivity());
        assertEquals(R.drawable.fg_bottombar_notifications_bubble, badge(icon));

        main.findViewById(R.id.bottombar_notifications).performClick();
        Screens.settle();

        assertFalse(Prefs.hasUnreadActivity());
        assertEquals(R.drawable.fg_bottombar_notifications, badge(icon));
    }

    private static int badge(ImageView icon) {
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
