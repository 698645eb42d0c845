/*
 * Tests the comment list and comment box of a post's detail screen: posting, a failed post, a
 * comment holding a link, deleting one's own comment, and a comment's age across time zones. setUp
 * signs in through FeedFixtures and serves post p1, owned by another user. openComments launches
 * the detail activity by id, lays out its list and taps the comment container. Each test scripts
 * the comment GET, POST or DELETE routes, then reads rows and recorded requests. After each UI
 * step the main looper is idled, so posted work runs before any assertion.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.dalviza.melribex.TestBackend.ok;
import static com.dalviza.melribex.feed.FeedFixtures.ME;
import static com.dalviza.melribex.feed.FeedFixtures.OTHER;
import static com.dalviza.melribex.feed.FeedFixtures.postData;
import static com.dalviza.melribex.feed.FeedFixtures.postJson;
import static com.dalviza.melribex.feed.FeedFixtures.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the comments of a post in the detail view, through its own comment box. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Kept without a method, so GET, POST and DELETE routes can each be built from it.
     */
    private static final String COMMENTS = "/v2/flipagrams/p1/comments";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        FeedFixtures.logIn();
        backend.on("GET /v2/flipagrams/p1", ok(postData(postJson("p1", OTHER, "theirs"))));
    }

    private static String comment(String id, String creatorId, String text) {
        // Comments by ME carry the name "me" and all others carry "other"; the delete test relies
        // on owning its first comment.
        return "{\"id\":\"" + id + "\",\"comment\":{\"text\":\"" + text + "\"},\"dateCreated\":\"2026-12-01 10:00:00.000\","
                + "\"createdBy\":" + userJson(creatorId, creatorId.equals(ME) ? "me" : "other") + "}";
    }

    private static String commentsPage(String... comments) {
        // A single page with hasMore false, so no further page is requested.
        return ok("{\"comments\":[" + String.join(",", comments) + "],\"cursor\":{\"hasMore\":false}}");
    }

    /** Opens the post by id, as a link does, and taps its comment button: the list and the box open. */
    private static MelribexDetailFragment openComments() {
        MelribexDetailActivity.launchById(RuntimeEnvironment.getApplication(), "p1", null);
        // launchById only records an intent on the application, so the test takes that intent and
        // builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible.
        MelribexDetailActivity activity = Robolectric.buildActivity(MelribexDetailActivity.class, intent).setup().get();
        // Lets the post load before the detail view is read.
        ShadowLooper.idleMainLooper();
        MelribexDetailFragment detail = activity.detailFragment;
        // Rows exist only after layout, so the list is laid out before getChildAt(0) is used.
        Screens.layOut(detail.recyclerView);
        ((MelribexDetailView) detail.recyclerView.getChildAt(0)).commentContainer.performClick();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static RecyclerView commentList(MelribexDetailFragment detail) {
        RecyclerView list = detail.commentListContainer.findViewById(R.id.comment_list_view);
        // Lays out the list so that findViewHolderForAdapterPosition can return bound rows.
        Screens.layOut(list);
        return list;
    }

    /** The comment texts in the order the list holds them (newest first). */
    private static List<String> shownComments(MelribexDetailFragment detail) {
        RecyclerView list = commentList(detail);
        List<String> texts = new ArrayList<>();
        // Walks the adapter's own comment count, which relies on every comment having a bound row
        // after layout.
        for (int i = 0; i < detail.adapter.commentsAdapter.comments.size(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(R.id.txtCommentDisplay)).getText().toString());
        }
        return texts;
    }

    /** Types into the box and taps send. */
    private static void send(MelribexDetailFragment detail, String text) {
        detail.commentText.setText(text);
        detail.commentSubmit.performClick();
        // Lets the send's request and the response handling finish.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void postingACommentSendsItAndPutsItOnTop() {
        backend.on("GET " + COMMENTS, commentsPage(comment("c1", OTHER, "nice")));
        backend.on("POST " + COMMENTS, ok("{\"comment\":" + comment("c2", ME, "thanks") + "}"));
        MelribexDetailFragment detail = openComments();
        // Tapping the comment container must show the comment list.
        assertTrue(detail.adapter.commentsAdapter.isShowing());
        assertEquals(Arrays.asList("nice"), shownComments(detail));

        send(detail, "thanks");

        // The body must begin with the comment field; any other fields may follow it.
        assertTrue(backend.last("POST " + COMMENTS).getBody().readUtf8().startsWith("comment=thanks"));
        // The new comment goes above the older one.
        assertEquals(Arrays.asList("thanks", "nice"), shownComments(detail));
        assertEquals("", detail.commentText.getText().toString());
        // After a successful send, the box is cleared and unlocked.
        assertTrue(detail.commentText.isEnabled());
    }

    @Test
    public void failedPostKeepsTheTextAndUnlocksTheBox() {
        backend.on("GET " + COMMENTS, commentsPage());
        // The send fails with a 500 error.
        backend.on("POST " + COMMENTS, 500, TestBackend.error("SERVER_ERROR", "down"));
        MelribexDetailFragment detail = openComments();

        send(detail, "thanks");

        assertNotNull(backend.last("POST " + COMMENTS));
        assertTrue(detail.commentText.isEnabled());
        // The typed text must survive the failure so the user can try again.
        assertEquals("thanks", detail.commentText.getText().toString());
        assertEquals(Collections.emptyList(), shownComments(detail));
    }

    @Test
    public void commentWithALinkIsNotSent() {
        backend.on("GET " + COMMENTS, commentsPage());
        MelribexDetailFragment detail = openComments();

        send(detail, "see www.example.com");

        // A comment containing a link never reaches the server; a toast explains why.
        assertNull(backend.last("POST " + COMMENTS));
        assertEquals(detail.getString(R.string.fg_string_sorry_url_comment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOwnCommentAsksThenRemovesIt() {
        // The user's own comment is first, so its row carries the delete control.
        backend.on("GET " + COMMENTS, commentsPage(comment("c2", ME, "oops"), comment("c1", OTHER, "nice")));
        backend.on("DELETE " + COMMENTS + "/c2", ok("{}"));
        MelribexDetailFragment detail = openComments();

        commentList(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_comment_delete_comment).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("DELETE " + COMMENTS + "/c2"));
        assertEquals(Arrays.asList("nice"), shownComments(detail));
    }

    @Test
    public void aCommentsAgeIsTheSameInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Switches the default zone to GMT+5 so that any zone mix-up would show in the age.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The timestamp is written in UTC, three hours back. Reading it as GMT+5 time would
            // place it five hours earlier and show "8h".
            String threeHoursAgo = utc.format(new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000L));
            backend.on("GET " + COMMENTS, commentsPage(comment("c1", OTHER, "nice").replace("2026-12-01 10:00:00.000", threeHoursAgo)));
            MelribexDetailFragment detail = openComments();

            View row = commentList(detail).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("3h", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
        } finally {
            // Restores the default zone so that later tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }
}
