package com.dalviza.melribex.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.comment.MelribexCommentsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

/** J12: the comments of a post, posting one and deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private static final String COMMENTS = "/v2/flipagrams/p1/comments";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        FeedFixtures.logIn();
        backend.on("GET /v2/flipagrams/p1", ok(postData(postJson("p1", OTHER, "theirs"))));
    }

    private static String comment(String id, String creatorId, String text) {
        return "{\"id\":\"" + id + "\",\"comment\":{\"text\":\"" + text + "\"},\"dateCreated\":\"2026-12-01 10:00:00.000\","
                + "\"createdBy\":" + userJson(creatorId, creatorId.equals(ME) ? "me" : "other") + "}";
    }

    private static String commentsPage(String... comments) {
        return ok("{\"comments\":[" + String.join(",", comments) + "],\"cursor\":{\"hasMore\":false}}");
    }

    private static MelribexCommentsActivity open() {
        MelribexCommentsActivity.start(RuntimeEnvironment.getApplication(), "p1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MelribexCommentsActivity activity = Robolectric.buildActivity(MelribexCommentsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The comment texts in the order the list holds them (newest first). */
    private static List<String> shownComments(MelribexCommentsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.commentList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(R.id.txtCommentDisplay)).getText().toString());
        }
        return texts;
    }

    @Test
    public void postingACommentSendsItAndPutsItOnTop() {
        backend.on("GET " + COMMENTS, commentsPage(comment("c1", OTHER, "nice")));
        backend.on("POST " + COMMENTS, ok("{\"comment\":" + comment("c2", ME, "thanks") + "}"));
        MelribexCommentsActivity activity = open();
        assertEquals(Arrays.asList("nice"), shownComments(activity));

        EditText field = activity.findViewById(R.id.messageEditText);
        field.setText("thanks");
        activity.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("comment=thanks", backend.last("POST " + COMMENTS).getBody().readUtf8());
        assertEquals(Arrays.asList("thanks", "nice"), shownComments(activity));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void failedPostKeepsTheTextAndUnlocksTheField() {
        backend.on("GET " + COMMENTS, commentsPage());
        backend.on("POST " + COMMENTS, 500, TestBackend.error("SERVER_ERROR", "down"));
        MelribexCommentsActivity activity = open();

        EditText field = activity.findViewById(R.id.messageEditText);
        field.setText("thanks");
        activity.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("POST " + COMMENTS));
        assertTrue(field.isEnabled());
        assertEquals("thanks", field.getText().toString());
        assertEquals(Collections.emptyList(), shownComments(activity));
    }

    @Test
    public void emptyCommentIsNotSent() {
        backend.on("GET " + COMMENTS, commentsPage());
        MelribexCommentsActivity activity = open();

        activity.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(backend.last("POST " + COMMENTS));
    }

    @Test
    public void deletingOwnCommentAsksThenRemovesIt() {
        backend.on("GET " + COMMENTS, commentsPage(comment("c2", ME, "oops"), comment("c1", OTHER, "nice")));
        backend.on("DELETE " + COMMENTS + "/c2", ok("{}"));
        MelribexCommentsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.commentList);
        shownComments(activity);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_comment_delete_comment).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("DELETE " + COMMENTS + "/c2"));
        assertEquals(Arrays.asList("nice"), shownComments(activity));
    }
}
