/*
 * Drives the room picker through Robolectric in two ways: from the inbox's compose menu item, to
 * create a room, and from the share screen, to send post 777 to a room already stored in the
 * database. Each test registers canned backend responses, opens the starting screen, follows the
 * picker started for a result and hands its result back. It then checks the request the backend
 * recorded, the thread screens started and the toast shown. The setup logs in and answers the
 * inbox and following-list requests with empty pages before any screen opens.
 */
package com.dalviza.melribex.dm;

import com.dalviza.melribex.LooperClockScheduler;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.db.DBHelper;
import com.dalviza.melribex.dm.create.DirectMessageCreateRoomActivity;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: the room picker makes a new room from the inbox's compose button with the people the user
 * picks, and takes a shared post to one of the user's rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {
    /**
     * A fixed room id, so the server's create reply and the room id passed to the started thread
     * screen can be compared.
     */
    private static final String NEW_ROOM = "33333333-3333-3333-3333-333333333333";
    /**
     * A fresh id for each test instance, used both for the seeded room and for the share endpoint
     * path.
     */
    private final String storedRoom = UUID.randomUUID().toString();

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logIn() throws Exception {
        Dm.logIn();
        LooperClockScheduler.install();
        // Both the inbox and the picker need these routes answered: rooms and invites as empty
        // pages, and a following list holding Ann and Bob, which become the picker's rows.
        backend.on("GET /v2/dm/rooms", TestBackend.ok(Dm.page("rooms", null)))
                .on("GET /v2/dm/invites", TestBackend.ok(Dm.page("invites", null)))
                .on("GET /v2/users/self/relationships/following", TestBackend.ok("{\"users\":[" + Dm.ANN + "," + Dm.BOB + "]}"));
    }

    @After
    public void closeScreens() {
        Dm.closeAll();
    }

    /**
     * Follows the picker the screen started for a result: picks the rows showing the given names,
     * taps next and hands the picker's result back to the screen.
     */
    private static void pick(Activity screen, String... names) {
        // This takes the next activity started for a result from the screen's queue, so it has to
        // be called once per picker the screen opened.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DirectMessageCreateRoomActivity.class.getName(), picker.intent.getComponent().getClassName());

        DirectMessageCreateRoomActivity create = Dm.open(DirectMessageCreateRoomActivity.class, picker.intent);
        RecyclerView rows = create.findViewById(R.id.userList);
        // Advances the main looper clock 300 ms so that delayed work the picker posted runs before
        // the rows are searched.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        for (String name : names) {
            // Lays the list out again before each pick, because an earlier click can change which
            // rows are shown.
            Dm.layOut(rows);
            Dm.rowShowing(rows, name).performClick();
        }
        create.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the picker's OK
        // result and intent are passed back to the screen by hand, followed by an idle so the
        // screen can act on them.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens a new inbox, taps compose and picks the given names; by the time it returns, the
     * screen has already handled the picker's result.
     */
    private static DirectMessageInboxActivity composeFromTheInbox(String... names) {
        DirectMessageInboxActivity inbox = Dm.open(DirectMessageInboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectMessageInboxActivity.class));
        shadowOf(inbox).clickMenuItem(R.id.menu_item_compose);
        pick(inbox, names);
        return inbox;
    }

    /** Shares post 777 and picks the stored room "Book club" in the picker the share screen opens. */
    private DirectMessageShareMelribexToRoomActivity shareToTheStoredRoom() throws Exception {
        ChatRoom stored = Json.getMapper().readValue(
                Dm.room(storedRoom, "Book club", "2020-01-02 10:00:00.000", Dm.ME, Dm.ANN), ChatRoom.class);
        // Seeds the database with the room under user 101, the same user id the create test reads
        // rows back for.
        assertTrue(new DirectMessageDao(RuntimeEnvironment.getApplication()).replaceRooms("101", Collections.singletonList(stored)));

        DirectMessageShareMelribexToRoomActivity share = Dm.open(DirectMessageShareMelribexToRoomActivity.class,
                DirectMessageShareMelribexToRoomActivity.createIntent(RuntimeEnvironment.getApplication(), "777", null, "Detail"));
        pick(share, "Book club");
        return share;
    }

    /** The thread screens started since the last look, by the room they open. */
    private static HashSet<Object> threadsStarted() {
        // The loop drains the application's whole started-activity queue and keeps only the
        // room-id extras of thread screens. A second call therefore sees nothing already drained,
        // and an empty set means that no thread was opened.
        HashSet<Object> rooms = new HashSet<>();
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (started.getComponent() != null && DirectMessageThreadActivity.class.getName().equals(started.getComponent().getClassName())) {
                rooms.add(started.getSerializableExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID));
            }
        }
        return rooms;
    }

    @Test
    public void pickingPeopleCreatesTheRoomAndOpensIt() {
        backend.on("POST /v2/dm/rooms", TestBackend.ok("{\"room\":"
                + Dm.room(NEW_ROOM, "Ann, Bob", "2020-04-01 10:00:00.000", Dm.ME, Dm.ANN, Dm.BOB) + "}"));

        DirectMessageInboxActivity inbox = composeFromTheInbox("Ann Other", "Bob Third");

        RecordedRequest create = backend.last("POST /v2/dm/rooms");
        assertNotNull(create);
        // Compared as a set, so order does not matter: 101, the id rooms are stored under, is sent
        // along with the two picked people.
        assertEquals(new HashSet<>(Arrays.asList("101", "102", "103")), Dm.formValues(create, "userIds"));
        // The started thread carries the id as a UUID, so the string constant is parsed before
        // comparing.
        assertEquals(Collections.singleton(UUID.fromString(NEW_ROOM)), threadsStarted());
        // The created room is also written locally, under user 101's rows in dm_room.
        try (Cursor rows = DBHelper.getInstance(inbox).getReadableDatabase()
                .rawQuery("select room_id from dm_room where user_id=?", new String[]{"101"})) {
            assertTrue(rows.moveToFirst());
            assertEquals(NEW_ROOM, rows.getString(0));
        }
    }

    @Test
    public void aRefusedRoomOpensNothingAndSaysWhy() {
        // An error body with a code and a message, not an HTTP 500, so the toast expected is the
        // service error string and not the generic HTTP one.
        backend.on("POST /v2/dm/rooms", TestBackend.error("ROOM_LIMIT", "Too many rooms"));

        DirectMessageInboxActivity inbox = composeFromTheInbox("Ann Other");

        assertNotNull(backend.last("POST /v2/dm/rooms"));
        assertTrue(threadsStarted().isEmpty());
        assertEquals(inbox.getString(R.string.fg_string_error_service), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingSendsThePostToThePickedRoomAndOpensIt() throws Exception {
        // The reply is a MELRIBEX message in the stored room that refers to post 777.
        backend.on("POST /v2/dm/rooms/" + storedRoom + "/flipagrams", TestBackend.ok("{\"message\":{\"type\":\"MELRIBEX\","
                + "\"id\":\"" + UUID.randomUUID() + "\",\"roomId\":\"" + storedRoom + "\",\"date\":\"2020-01-03 10:00:00.000\","
                + "\"user\":" + Dm.ME + ",\"melribex\":{\"id\":\"777\"}}}"));

        DirectMessageShareMelribexToRoomActivity share = shareToTheStoredRoom();

        // The picked room's post endpoint has to receive exactly one melribexId value, 777.
        assertEquals(Collections.singleton("777"),
                Dm.formValues(backend.last("POST /v2/dm/rooms/" + storedRoom + "/flipagrams"), "melribexId"));
        assertEquals(Collections.singleton(UUID.fromString(storedRoom)), threadsStarted());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aFailedShareOpensNoRoomAndSaysSo() throws Exception {
        // A bare 500 with an empty JSON body leads to the generic HTTP error toast, unlike the
        // coded error in the refused-room test.
        backend.on("POST /v2/dm/rooms/" + storedRoom + "/flipagrams", 500, "{}");

        DirectMessageShareMelribexToRoomActivity share = shareToTheStoredRoom();

        assertTrue(threadsStarted().isEmpty());
        assertEquals(share.getString(R.string.fg_string_error_http_generic), ShadowToast.getTextOfLatestToast());
        // The share screen finishes even though the share failed, just as it does after a share
        // that succeeds.
        assertTrue(share.isFinishing());
    }
}
