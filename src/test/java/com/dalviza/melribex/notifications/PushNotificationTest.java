/*
 * Drives the app's push handling end to end through the `Device` helpers against a stubbed
 * backend. Each test logs in and turns notifications on beforehand, and logs out afterwards. It
 * checks four things: the push token is posted when a logged-in app launches, a type 1 push is
 * posted only once a due alarm fires and a tap opens its link, a type 2 push schedules a badge
 * alarm unless the count is 0, and a type 3 push is only published to the handler's message
 * subject. `Device.push` returns only after the messaging service has finished, so each assertion
 * sees the whole effect of the push before it.
 */
package com.dalviza.melribex.notifications;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.LooperClockScheduler;
import android.app.Notification;
import android.content.Intent;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.main.MainFixtures;
import com.dalviza.melribex.util.Prefs;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J36: the push token reaches the server when the app starts logged in; push messages by fg_type:
 * 1 is shown and opens its link when tapped, 2 badges, 3 is silent.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Tests stub replies here by method and path and later read back the last request recorded for
     * a route.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logIn() throws Exception {
        // Every test starts from this session; the fg_type 1 tests rely on it to get a
        // notification at all.
        Device.logIn();
        // Notifications must be on for type 1 pushes to show; the test that turns them off
        // overrides this after setup.
        Prefs.setNotificationsEnabled(true);
    }

    @After
    public void logOut() {
        // Ends the session with no server call, so the next test's login starts from a clean
        // state.
        Device.logOut();
    }

    /**
     * Builds a type 1 push with id 7; the assertions below expect the message field as the
     * notification title and the title field as its text.
     */
    private static void showPush(String link) {
        Device.push("fg_type", "1", "fg_notification_id", "7", "fg_notification_title", "Ann followed you",
                "fg_notification_message", "New follower", "fg_notification_uri", link);
    }

    @Test
    public void theTokenReachesTheServerWhenTheAppStartsLoggedIn() throws Exception {
        MainFixtures.freshInstall(backend);
        backend.on("GET /v2/devices/app-versions", TestBackend.ok(MainFixtures.APP_VERSIONS_JSON));
        backend.on("POST /v2/devices/push-token", TestBackend.ok("{}"));
        // Logs in again after the fixture, so the launch below starts with a session, as the
        // test's name requires.
        Device.logIn();

        MainFixtures.follow(MainFixtures.launch(), MainActivity.class);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token goes as a form body, so the expected text is the key, an equals sign and the
        // token that the instance id hands out.
        assertEquals("pushToken=" + token, backend.last("POST /v2/devices/push-token").getBody().readUtf8());
        // The same token is also kept in prefs after the post.
        assertEquals(token, Prefs.getGcmRegId());
    }

    @Test
    public void aShownPushOpensItsLinkWhenTapped() {
        showPush("melribex://hashtag/sunset");
        // Nothing is posted at push time; display waits on an alarm, so firing those due within
        // the next second is what posts it.
        assertTrue(Device.shown().isEmpty());
        Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);

        List<Notification> shown = Device.shown();
        assertEquals(1, shown.size());
        assertEquals("New follower", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ann followed you", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        List<Intent> opened = Device.deliver(shown.get(0).contentIntent);
        assertEquals(Collections.singletonList(".hashtag.HashtagActivity"), Screens.names(opened));
    }

    @Test
    public void noPushIsShownWhileNotificationsAreTurnedOff() {
        Prefs.setNotificationsEnabled(false);

        showPush("melribex://hashtag/sunset");
        // Alarms are fired all the same, so an empty result shows the push was dropped rather than
        // still pending.
        Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);

        assertTrue(Device.shown().isEmpty());
    }

    @Test
    public void aPushForTheRoomOnScreenIsNotShownButOneForAnotherRoomIs() {
        LooperClockScheduler.install();
        String room = UUID.randomUUID().toString();
        // The stubbed room lists the logged-in user as its only member, and its id matches the one
        // passed to the thread screen.
        backend.on("GET /v2/dm/rooms/" + room, TestBackend.ok("{\"room\":{\"id\":\"" + room + "\",\"name\":\"Club\","
                + "\"webSocketUri\":\"ws://127.0.0.1:1/dm\",\"dateCreated\":\"2020-01-01 10:00:00.000\",\"members\":[" + Device.USER + "]}}"));
        ActivityController<DirectMessageThreadActivity> thread = Robolectric.buildActivity(DirectMessageThreadActivity.class,
                new Intent(Device.app(), DirectMessageThreadActivity.class)
                        .putExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID, UUID.fromString(room))).setup();
        try {
            // A push linking to the room now on screen must not be posted.
            showPush("melribex://dm/rooms/" + room);
            Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);
            assertTrue(Device.shown().isEmpty());

            // A fresh random room id differs from the open one, so this push must show.
            showPush("melribex://dm/rooms/" + UUID.randomUUID());
            Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);
            assertEquals(1, Device.shown().size());
        } finally {
            // Torn down in finally, so a failed assertion still leaves no thread screen alive for
            // later tests.
            thread.pause().stop().destroy();
        }
    }

    @Test
    public void aBadgePushSchedulesTheCountAndAZeroCountNothing() {
        Device.push("fg_type", "2", "fg_activity_badge_count", "0");
        // A count of 0 schedules no alarm at all.
        assertTrue(Device.alarms().getScheduledAlarms().isEmpty());

        Device.push("fg_type", "2", "fg_activity_badge_count", "3");
        // The scheduled alarm's intent carries the badge intent as a parcelable extra; the count
        // is read from there, with -1 marking a missing value.
        Intent update = org.robolectric.Shadows.shadowOf(Device.alarms().getScheduledAlarms().get(0).operation).getSavedIntent();
        Intent badge = update.getParcelableExtra("com.dalviza.melribex.extra.INTENT");
        assertEquals(3, badge.getIntExtra("fg_activity_badge_count", -1));
    }

    @Test
    public void aSilentPushReachesTheAppAndShowsNothing() {
        List<String> received = new ArrayList<>();
        // Subscribes before the push and unsubscribes in finally; the push call has finished
        // delivery by then, so `received` is complete.
        Subscription subscription = MelribexPushNotificationHandler.getMessageSubject().subscribe(received::add);
        try {
            Device.push("fg_type", "3", "silent_module_type", "BADGE_FOLLOWING");
        } finally {
            subscription.unsubscribe();
        }

        // The silent push hands only its module type to subscribers and neither schedules an alarm
        // nor posts a notification.
        assertEquals(Collections.singletonList("BADGE_FOLLOWING"), received);
        assertTrue(Device.alarms().getScheduledAlarms().isEmpty());
        assertTrue(Device.shown().isEmpty());
    }

    @Test
    public void twoPushesWithTheirOwnIdsShowAsTwoNotifications() {
        // The ids 7 and 8 differ, so firing the alarms posts two notifications instead of
        // replacing one.
        showPush("melribex://hashtag/sunset");
        Device.push("fg_type", "1", "fg_notification_id", "8", "fg_notification_title", "Bo liked your post",
                "fg_notification_message", "New like", "fg_notification_uri", "melribex://hashtag/sea");
        Device.fireAlarmsDueBy(System.currentTimeMillis() + 1000);

        assertEquals(2, Device.shown().size());
    }
}
