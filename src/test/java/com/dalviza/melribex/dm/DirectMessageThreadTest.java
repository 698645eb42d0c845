/*
 * Tests a room's thread screen and its room-info screen through Robolectric against a canned
 * backend. Messages are put straight into the database with DirectMessageApi.saveMessage before
 * the thread opens, because the live socket never opens. Each test gets fresh random ids for the
 * room and for two messages, and setup answers the room's GET with "Book club", which has three
 * participants and notifications enabled. Tests then drive the views (typing, long-pressing,
 * switching, editing, menu items) and check recorded requests, toasts, dialogs and finishing
 * screens. Info screens are opened either directly from an intent or from the intent the thread
 * started for a result.
 */
package com.dalviza.melribex.dm;

import com.dalviza.melribex.LooperClockScheduler;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.dm.info.DirectMessageRoomInfoActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.util.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: a room's thread shows its name and the stored messages, keeps the user told about the
 * connection and deletes the user's own messages; its room info names the people and renames,
 * mutes and leaves the room. The live socket (ChatRoom.getWebSocketUri) is the boundary: messages
 * that came over it are stored as the screen stores them, and the socket never opens here.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageThreadTest {
    /**
     * Fresh ids for each test, so the message and room endpoints in one test cannot match requests
     * made by another.
     */
    private final String room = UUID.randomUUID().toString();
    private final String mine = UUID.randomUUID().toString();
    private final String hers = UUID.randomUUID().toString();

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logInWithARoom() throws Exception {
        Dm.logIn();
        LooperClockScheduler.install();
        // Tests that need another answer register this route again with their own response.
        backend.on("GET /v2/dm/rooms/" + room, TestBackend.ok("{\"room\":" + bookClub("Book club", true) + "}"));
    }

    @After
    public void closeScreens() {
        Dm.closeAll();
    }

    /**
     * Swaps the room's notification flag by text replacement, so it only takes effect if the room
     * JSON contains the exact text "notificationsEnabled":true.
     */
    private String bookClub(String name, boolean notificationsEnabled) {
        return Dm.room(room, name, "2020-01-02 10:00:00.000", Dm.ME, Dm.ANN, Dm.BOB)
                .replace("\"notificationsEnabled\":true", "\"notificationsEnabled\":" + notificationsEnabled);
    }

    /**
     * Builds a USER_MESSAGE in this test's room; the text is inserted without escaping, so it must
     * not contain quotes or backslashes.
     */
    private String text(String id, String user, String date, String text) {
        return "{\"type\":\"USER_MESSAGE\",\"id\":\"" + id + "\",\"roomId\":\"" + room + "\",\"date\":\"" + date
                + "\",\"user\":" + user + ",\"message\":{\"text\":\"" + text + "\"}}";
    }

    /**
     * Stores each message the way messages from the socket are stored, and fails at once if a save
     * returns false.
     */
    private static void received(String... messages) throws Exception {
        DirectMessageApi api = new DirectMessageApi(RuntimeEnvironment.getApplication());
        for (String message : messages) {
            assertTrue(api.saveMessage(Json.getMapper().readValue(message, DirectMessage.class)));
        }
    }

    /**
     * The room id is passed as a UUID extra, which the thread then loads with the GET registered
     * in setup.
     */
    private DirectMessageThreadActivity openThread() {
        return Dm.open(DirectMessageThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectMessageThreadActivity.class)
                        .putExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID, UUID.fromString(room)));
    }

    /**
     * Lays the info list out before returning it, so that header views like the name and mute
     * switch can be found.
     */
    private RecyclerView openInfo(Intent intent) {
        RecyclerView items = Dm.open(DirectMessageRoomInfoActivity.class, intent).findViewById(R.id.itemList);
        Dm.layOut(items);
        return items;
    }

    /**
     * The info screen reads the room id from its own extra key, chatRoomIdExtra.
     */
    private RecyclerView openInfo() {
        return openInfo(new Intent(RuntimeEnvironment.getApplication(), DirectMessageRoomInfoActivity.class)
                .putExtra(DirectMessageRoomInfoActivity.chatRoomIdExtra, UUID.fromString(room)));
    }

    @Test
    public void threadShowsTheRoomNameAndItsMessagesOldestAtTheTop() throws Exception {
        // Ann's message is five minutes older than the user's, so it has to come first.
        received(text(hers, Dm.ANN, "2020-01-02 09:00:00.000", "Hi there"),
                text(mine, Dm.ME, "2020-01-02 09:05:00.000", "Hello Ann"));

        DirectMessageThreadActivity thread = openThread();
        RecyclerView messages = thread.findViewById(R.id.messageList);
        Dm.layOut(messages);

        assertEquals("Book club", thread.getTitle().toString());
        assertEquals(2, messages.getChildCount());
        // Takes whichever row is higher on screen instead of relying on child index, because child
        // order need not match screen order.
        View top = messages.getChildAt(0).getTop() < messages.getChildAt(1).getTop()
                ? messages.getChildAt(0) : messages.getChildAt(1);
        assertTrue(Dm.texts(top).contains("Hi there"));
    }

    @Test
    public void typingSwapsTheHeartForSendButNothingIsSentWhileDisconnected() {
        DirectMessageThreadActivity thread = openThread();
        EditText field = thread.findViewById(R.id.messageEditText);

        field.setText("See you");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, thread.findViewById(R.id.send).getVisibility());
        // The heart is made INVISIBLE and not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, thread.findViewById(R.id.heart).getVisibility());

        thread.findViewById(R.id.send).performClick();
        // Advances the clock one second after the send tap; with no socket open the text stays in
        // the field and the status shows a reconnect countdown of 5 seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("See you", field.getText().toString());
        TextView status = thread.findViewById(R.id.statusMessage);
        assertTrue(status.isShown());
        assertEquals(thread.getString(R.string.fg_string_reconnecting_in_x_seconds, 5), status.getText().toString());
    }

    @Test
    public void aRoomThatCannotBeLoadedSaysSoAndClosesTheThread() {
        // Registered after the route from setup, so the room GET now answers 404 with a coded
        // error.
        backend.on("GET /v2/dm/rooms/" + room, 404, TestBackend.error("NOT_FOUND", "No such room"));
        DirectMessageThreadActivity thread = openThread();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the unexpected-error string, not the service message sent with the 404.
        assertTrue(Dm.texts(dialog.getWindow().getDecorView()).contains(thread.getString(R.string.fg_string_error_unexpected)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog closes the thread.
        assertTrue(thread.isFinishing());
    }

    @Test
    public void deletingOwnMessageAsksTheServerAndTakesItOffTheList() throws Exception {
        backend.on("DELETE /v2/dm/rooms/" + room + "/messages/" + mine, TestBackend.ok("{}"));
        received(text(hers, Dm.ANN, "2020-01-02 09:00:00.000", "Hi there"),
                text(mine, Dm.ME, "2020-01-02 09:05:00.000", "Oops"));
        DirectMessageThreadActivity thread = openThread();
        RecyclerView messages = thread.findViewById(R.id.messageList);
        Dm.layOut(messages);

        View row = Dm.rowShowing(messages, "Oops");
        long now = SystemClock.uptimeMillis();
        // A finger goes down with no ACTION_UP, and the clock then moves on one second, past
        // Android's long-press timeout, so the row's long press fires and opens the message menu.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dm.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), thread.getString(R.string.fg_string_message_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dm.layOut(messages);

        assertNotNull(backend.last("DELETE /v2/dm/rooms/" + room + "/messages/" + mine));
        // Only Ann's message is left after the DELETE succeeds.
        assertEquals(1, messages.getChildCount());
        assertFalse(Dm.texts(messages).contains("Oops"));
    }

    @Test
    public void infoShowsTheNameTheCountAndEveryone() {
        RecyclerView items = openInfo();

        assertEquals("Book club", ((TextView) items.findViewById(R.id.groupName)).getText().toString());
        // Three people: the user, Ann and Bob, all from the room returned in setup.
        assertEquals("3 participants", ((TextView) items.findViewById(R.id.participantCount)).getText().toString());
        Dm.rowShowing(items, "Ann Other");
        Dm.rowShowing(items, "Bob Third");
        // Unchecked because the room from setup has notifications enabled; on this switch, checked
        // means muted.
        assertFalse(((Switch) items.findViewById(R.id.muteSwitch)).isChecked());
    }

    @Test
    public void turningTheSwitchOnMutesTheRoom() {
        // Muting is a DELETE on the room's notifications, and the reply has notifications
        // disabled, which checks the switch.
        backend.on("DELETE /v2/dm/rooms/" + room + "/notifications", TestBackend.ok("{\"room\":" + bookClub("Book club", false) + "}"));
        RecyclerView items = openInfo();

        items.findViewById(R.id.muteSwitch).performClick();
        Dm.layOut(items);

        assertNotNull(backend.last("DELETE /v2/dm/rooms/" + room + "/notifications"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fg_string_room_muted), ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) items.findViewById(R.id.muteSwitch)).isChecked());
    }

    @Test
    public void doneOnTheNameEditorRenamesTheRoom() {
        backend.on("PUT /v2/dm/rooms/" + room, TestBackend.ok("{\"room\":" + bookClub("Poetry club", true) + "}"));
        RecyclerView items = openInfo();

        items.findViewById(R.id.groupName).performClick();
        EditText editor = items.findViewById(R.id.groupNameEdit);
        assertTrue(editor.isShown());
        assertEquals("Book club", editor.getText().toString());
        // Leading and trailing spaces are given on purpose; the request below expects the name
        // trimmed.
        editor.setText("  Poetry club ");
        // Pressing the keyboard's done action submits the name, with no button involved.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dm.layOut(items);

        assertEquals(Collections.singleton("Poetry club"), Dm.formValues(backend.last("PUT /v2/dm/rooms/" + room), "name"));
        assertFalse(editor.isShown());
        assertEquals("Poetry club", ((TextView) items.findViewById(R.id.groupName)).getText().toString());
    }

    @Test
    public void leavingFromTheRoomInfoClosesInfoAndThread() {
        backend.on("DELETE /v2/dm/rooms/" + room, TestBackend.ok("{}"));
        DirectMessageThreadActivity thread = openThread();

        shadowOf(thread).clickMenuItem(R.id.menu_item_group_info);
        // The thread starts the info screen for a result, so the leave result can come back to it.
        ShadowActivity.IntentForResult started = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(DirectMessageRoomInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        RecyclerView items = openInfo(started.intent);
        Activity info = (Activity) items.getContext();

        items.findViewById(R.id.leaveGroupButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("DELETE /v2/dm/rooms/" + room));
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The info screen's OK result is handed back by hand, and the thread finishes in reaction
        // to it.
        shadowOf(thread).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(thread.isFinishing());
    }

    @Test
    public void aMuteTheServerRefusesCanBeTriedAgain() {
        // The first mute attempt fails with a 500 and a coded error.
        backend.on("DELETE /v2/dm/rooms/" + room + "/notifications", 500, TestBackend.error("SERVER_ERROR", "Try again later"));
        RecyclerView items = openInfo();
        Switch muteSwitch = items.findViewById(R.id.muteSwitch);

        muteSwitch.performClick();
        Dm.layOut(items);
        assertNotNull(backend.last("DELETE /v2/dm/rooms/" + room + "/notifications"));

        // The route is registered again, so mute attempts after this one succeed.
        backend.on("DELETE /v2/dm/rooms/" + room + "/notifications", TestBackend.ok("{\"room\":" + bookClub("Book club", false) + "}"));
        muteSwitch.performClick();
        muteSwitch.performClick();
        Dm.layOut(items);

        // Only DELETE requests are counted: the failed mute and exactly one more after the two
        // clicks; requests of any other method are left out.
        assertEquals(2, backend.requests().stream().filter(r -> r.getMethod().equals("DELETE")).count());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fg_string_room_muted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingAnAtWordShowsTheMatchingUsers() {
        backend.on("GET /v2/users/self/relationships/blended/search", TestBackend.ok("{\"users\":[" + Dm.ANN + "]}"));
        DirectMessageThreadActivity thread = openThread();

        ((EditText) thread.findViewById(R.id.messageEditText)).append("Hi @an");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PopupWindow suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(suggestions.isShowing());
        ListView users = (ListView) suggestions.getContentView();
        assertEquals(1, users.getCount());
        // The popup lists the users from the blended-search reply, here only Ann, whose username
        // is "ann".
        assertEquals("ann", ((User) users.getItemAtPosition(0)).getUsername());
    }
}
