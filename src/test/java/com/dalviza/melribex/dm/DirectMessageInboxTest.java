/*
 * Exercises the direct-message inbox against a canned backend: how rooms are ordered and opened,
 * the pending-invite banner, accepting and declining invites (with an optional block), the
 * fallback to stored rooms when a refresh fails, paging by cursor and leaving a room. Each test
 * first registers routes on the TestBackend rule, then opens the inbox, lays out its RecyclerView
 * and inspects child views, recorded requests, started intents, toasts or dm_room rows. Setup logs
 * the user in; the screens are closed after every test.
 */
package com.dalviza.melribex.dm;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.db.DBHelper;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.dm.invites.DirectMessagePendingInvitesActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.util.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the inbox lists the rooms and invites of the logged-in user and opens them; invites are accepted or declined. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageInboxTest {
    /**
     * Fixed ids, so the room ids found in started intents and request paths can be compared as
     * constants.
     */
    private static final String ROOM_A = "11111111-1111-1111-1111-111111111111";
    private static final String ROOM_B = "22222222-2222-2222-2222-222222222222";

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void logIn() throws Exception {
        Dm.logIn();
    }

    @After
    public void closeScreens() {
        Dm.closeAll();
    }

    /**
     * Reads the title text of each child now laid out, in child order; it only covers rows that
     * layout created.
     */
    private static String[] titles(RecyclerView list) {
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
        }
        return titles;
    }

    @Test
    public void inboxShowsTheServersRoomsNewestFirstAndOpensOne() {
        // The server sends ROOM_A (January) ahead of ROOM_B (March); the assertions below expect
        // the inbox to flip this into newest-first order.
        backend.on("GET /v2/dm/rooms", TestBackend.ok(Dm.page("rooms", null,
                        Dm.room(ROOM_A, "Old friends", "2020-01-02 10:00:00.000", Dm.ME, Dm.ANN),
                        Dm.room(ROOM_B, "Weekend", "2020-03-01 10:00:00.000", Dm.ME, Dm.BOB))))
                .on("GET /v2/dm/invites", TestBackend.ok(Dm.page("invites", null)));

        DirectMessageInboxActivity inbox = openInbox();
        RecyclerView list = inbox.findViewById(R.id.chatRoomList);
        Dm.layOut(list);

        // Both rows are laid out, so the list is short enough for no row to be recycled away.
        assertEquals(2, list.getChildCount());
        assertEquals("Weekend", titles(list)[0]);
        assertEquals("Old friends", titles(list)[1]);

        // Child 0 is "Weekend", the newer room, so the thread has to open ROOM_B.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(DirectMessageThreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UUID.fromString(ROOM_B), next.getSerializableExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID));
    }

    private DirectMessageInboxActivity openInbox() {
        return Dm.open(DirectMessageInboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectMessageInboxActivity.class));
    }

    /**
     * Builds an invites page with a single invite to a "Party" room whose only participant is Ann,
     * sent by Ann to the logged-in user.
     */
    private static String inviteFromAnn(String room) {
        return Dm.page("invites", null, "{\"room\":" + Dm.room(room, "Party", "2020-01-02 10:00:00.000", Dm.ANN)
                + ",\"invitedByUser\":" + Dm.ANN + ",\"dateInvited\":\"2020-01-03 10:00:00.000\",\"user\":" + Dm.ME + "}");
    }

    /** Opens the inbox with one invite to ROOM_A from Ann, follows its banner and lays out the invites. */
    private RecyclerView openInvitesFromTheBanner() {
        // No rooms and one invite, so the inbox shows its empty view together with the banner.
        backend.on("GET /v2/dm/rooms", TestBackend.ok(Dm.page("rooms", null)))
                .on("GET /v2/dm/invites", TestBackend.ok(inviteFromAnn(ROOM_A)));
        DirectMessageInboxActivity inbox = openInbox();
        Dm.layOut(inbox.findViewById(R.id.chatRoomList));

        TextView banner = inbox.findViewById(R.id.pendingMessages);
        assertEquals("Pending message request from Ann Other", banner.getText().toString());
        // A height above zero shows that the banner has been expanded and is not collapsed.
        assertTrue(banner.getLayoutParams().height > 0);
        assertTrue(inbox.findViewById(R.id.emptyView).isShown());

        banner.performClick();
        Intent started = shadowOf(inbox).getNextStartedActivity();
        assertEquals(DirectMessagePendingInvitesActivity.class.getName(), started.getComponent().getClassName());
        // The pending-invites screen is opened from the intent the banner started and has exactly
        // one invite row.
        RecyclerView list = Dm.open(DirectMessagePendingInvitesActivity.class, started).findViewById(R.id.inviteList);
        Dm.layOut(list);
        assertEquals(1, list.getChildCount());
        return list;
    }

    @Test
    public void anInviteShownInTheInboxIsAcceptedAndItsRoomOpens() {
        RecyclerView invites = openInvitesFromTheBanner();
        // Registered only after the invite list has loaded; the accept button is what sends this
        // request.
        backend.on("POST /v2/dm/invites/" + ROOM_A, TestBackend.ok("{}"));

        invites.getChildAt(0).findViewById(R.id.acceptButton).performClick();
        Dm.layOut(invites);

        assertNotNull(backend.last("POST /v2/dm/invites/" + ROOM_A));
        // The thread is read from the application's started-activity queue and not from the
        // invites screen's.
        Intent thread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectMessageThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(UUID.fromString(ROOM_A), thread.getSerializableExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID));
        // Once accepted, the invite row is gone from the list.
        assertEquals(0, invites.getChildCount());
    }

    @Test
    public void decliningAnInviteOffersToBlockTheSender() {
        RecyclerView invites = openInvitesFromTheBanner();
        backend.on("DELETE /v2/dm/invites/" + ROOM_A, TestBackend.ok("{}"))
                .on("POST /v2/users/self/relationships/blocked", TestBackend.ok("{\"user\":" + Dm.ANN + "}"));
        // The row is held before declining, because its block controls are checked on this same
        // view after the list changes.
        View row = invites.getChildAt(0);

        row.findViewById(R.id.declineButton).performClick();
        Dm.layOut(invites);
        assertNotNull(backend.last("DELETE /v2/dm/invites/" + ROOM_A));
        // Declining alone blocks nobody; it only reveals the block controls in the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.blockControls).getVisibility());

        row.findViewById(R.id.blockText).performClick();
        Dm.layOut(invites);
        // Ann's user id is sent as the one userId, 102.
        assertEquals(Collections.singleton("102"), Dm.formValues(backend.last("POST /v2/users/self/relationships/blocked"), "userId"));
    }

    @Test
    public void failedRefreshKeepsTheStoredRoomsAndSaysSo() throws Exception {
        // The room is stored locally for user 101 before the inbox opens, so a failed refresh
        // still has something to show.
        new DirectMessageDao(RuntimeEnvironment.getApplication()).replaceRooms("101", Collections.singletonList(
                Json.getMapper().readValue(
                        Dm.room(ROOM_A, "Kept", "2020-01-02 10:00:00.000", Dm.ME, Dm.ANN),
                        ChatRoom.class)));
        // Only the rooms request fails; invites still load, so the single toast comes from the
        // rooms refresh.
        backend.on("GET /v2/dm/rooms", 500, "{}")
                .on("GET /v2/dm/invites", TestBackend.ok(Dm.page("invites", null)));

        RecyclerView list = openInbox().findViewById(R.id.chatRoomList);
        Dm.layOut(list);

        assertEquals(1, list.getChildCount());
        assertEquals("Kept", titles(list)[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fg_string_error_http_generic),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reachingTheEndOfTheListAsksForTheNextPageWithTheCursor() {
        // The first rooms page returns the cursor cursor-2; laying the list out reaches its end
        // and triggers the next request.
        backend.on("GET /v2/dm/invites", TestBackend.ok(Dm.page("invites", null)))
                .on("GET /v2/dm/rooms", TestBackend.ok(Dm.page("rooms", "cursor-2",
                        Dm.room(ROOM_A, "First page", "2020-03-01 10:00:00.000", Dm.ME, Dm.ANN))));

        Dm.layOut(openInbox().findViewById(R.id.chatRoomList));

        List<String> cursors = new ArrayList<>();
        // Collects the afterCursor query value of every rooms request in the order they were sent:
        // none on the first request, then the cursor the first page returned.
        for (RecordedRequest request : backend.requests()) {
            if (request.getPath().startsWith("/v2/dm/rooms")) {
                cursors.add(Screens.query(request, "afterCursor"));
            }
        }
        assertEquals(Arrays.asList(null, "cursor-2"), cursors);
    }

    @Test
    public void leavingARoomFromItsMenuAsksTheServerAndDropsIt() {
        // "Go" (ROOM_B) is newer, so it is child 0 and the row that gets long-pressed.
        backend.on("GET /v2/dm/rooms", TestBackend.ok(Dm.page("rooms", null,
                        Dm.room(ROOM_A, "Stay", "2020-01-02 10:00:00.000", Dm.ME, Dm.ANN),
                        Dm.room(ROOM_B, "Go", "2020-03-01 10:00:00.000", Dm.ME, Dm.BOB))))
                .on("GET /v2/dm/invites", TestBackend.ok(Dm.page("invites", null)))
                .on("DELETE /v2/dm/rooms/" + ROOM_B, TestBackend.ok("{}"));
        DirectMessageInboxActivity inbox = openInbox();
        RecyclerView list = inbox.findViewById(R.id.chatRoomList);
        Dm.layOut(list);

        // A long click opens the room menu; picking Leave opens a confirmation, and its positive
        // button sends the DELETE.
        list.getChildAt(0).performLongClick();
        Dm.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dm.layOut(list);

        assertNotNull(backend.last("DELETE /v2/dm/rooms/" + ROOM_B));
        assertEquals(1, list.getChildCount());
        assertEquals("Stay", titles(list)[0]);
        // The left room is also deleted from dm_room, so only one row is left for user 101.
        try (Cursor rows = DBHelper.getInstance(inbox).getReadableDatabase()
                .rawQuery("select room_id from dm_room where user_id=?", new String[]{"101"})) {
            assertEquals(1, rows.getCount());
        }
    }
}
