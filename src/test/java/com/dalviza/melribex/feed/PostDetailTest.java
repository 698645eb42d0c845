/*
 * Robolectric tests of the post detail screen. open registers p1 on the backend, launches
 * MelribexDetailActivity by id and takes the first MelribexDetailView from the detail fragment's
 * RecyclerView. The tests then drive its buttons, overflow menu and dialogs through the Screens
 * helpers. They check the recorded request and its form body, the stored feeds, toasts and what
 * the view shows. setUp logs in as ME, so posts by ME are given owner actions such as Hide, Edit
 * caption and Delete, while OTHER's posts are given Report and downvote.
 */
package com.dalviza.melribex.feed;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.hashtag.HashtagActivity;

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

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static com.dalviza.melribex.TestBackend.ok;
import static com.dalviza.melribex.feed.FeedFixtures.ME;
import static com.dalviza.melribex.feed.FeedFixtures.OTHER;
import static com.dalviza.melribex.feed.FeedFixtures.post;
import static com.dalviza.melribex.feed.FeedFixtures.postData;
import static com.dalviza.melribex.feed.FeedFixtures.postJson;
import static com.dalviza.melribex.feed.FeedFixtures.storedIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 watch a post, J11 like/unlike it, J14/J15 manage it from the detail view's buttons and overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    /**
     * The post's path, prefixed with an HTTP method to form route keys and extended with sub-paths
     * such as /likes or /privacy.
     */
    private static final String POST = "/v2/flipagrams/p1";

    @Rule public final TestBackend backend = new TestBackend();

    /**
     * Set by open; tests use it to read started activities and string resources and to check
     * finishing.
     */
    private MelribexDetailActivity activity;

    @Before
    public void setUp() {
        FeedFixtures.logIn();
    }

    /** Opens the detail screen the way a push or link does (by id) and returns its page view. */
    private MelribexDetailView open(String postJson) {
        // The activity loads the post by id, so the route must exist before launch.
        backend.on("GET " + POST, ok(postData(postJson)));
        MelribexDetailActivity.launchById(RuntimeEnvironment.getApplication(), "p1", null);
        // launchById starts the activity through the application context. The shadow captures that
        // intent, which is then built with Robolectric so the test drives the real screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(MelribexDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // A zero-height list would lay out no pages, and then getChildAt(0) below would give null.
        assertTrue("the pages list has no height", activity.detailFragment.recyclerView.getHeight() > 0);
        RecyclerView list = layOut();
        // Child 0 is the page of p1, the only post loaded.
        return (MelribexDetailView) list.getChildAt(0);
    }

    /** Lays the pages out at a phone's size (the test window is smaller). */
    private RecyclerView layOut() {
        RecyclerView list = activity.detailFragment.recyclerView;
        Screens.layOut(list);
        return list;
    }

    /** The smallest MP4 file the player reads: a movie of one video track. */
    private static String videoFile() {
        // Nests moov, trak, mdia and hdlr boxes. The hdlr body is 4 bytes of version and flags, 4
        // bytes of pre_defined, then the handler type "vide".
        return box("moov", box("trak", box("mdia", box("hdlr", "\0\0\0\0" + "\0\0\0\0" + "vide"))));
    }

    private static String box(String type, String content) {
        // The size header is three NUL chars plus one char holding 8 + body length, where 8 counts
        // the size field and the 4-char type. hdlr is 20, mdia 28, trak 36 and moov 44, which is
        // correct only while each size stays below 256.
        return "\0\0\0" + (char) (8 + content.length()) + type + content;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString().trim();
    }

    private static String body(RecordedRequest request) {
        // readUtf8 drains the body buffer, so each recorded request's body can be read only once.
        return request.getBody().readUtf8();
    }

    @Test
    public void openingAPostByIdLoadsItShowsItsCaptionCreatorAndCountsAndPlaysIt() throws InterruptedException {
        // Serves p1's video at the asset path that FeedFixtures builds for id p1.
        backend.on("GET /media/p1.mp4", videoFile());
        MelribexDetailView page = open(postJson("p1", OTHER, "sunset"));
        // The player gets ready only after work on the looper, so the test runs until the
        // condition holds.
        Screens.runUntil(page.video::isPlayerReady);

        assertNotNull(backend.last("GET " + POST));
        assertEquals("sunset", text(page.caption));
        assertEquals(View.VISIBLE, page.caption.getVisibility());
        assertEquals("other name", text(page.userName));
        // "5" and "2" are the fixed like and comment counts of postJson.
        assertEquals("5", text(page.likeCountTruncated));
        assertEquals("2", text(page.commentCountTruncated));
        assertTrue("the player is not ready", page.video.isPlayerReady());
    }

    @Test
    public void aHashtagInTheCaptionOpensThatTagsPage() {
        // The offset of 7 skips "sunset " and the length of 6 covers "#beach", so the span marks
        // exactly the hashtag.
        MelribexDetailView page = open(postJson("p1", OTHER, "sunset").replace("{\"text\":\"sunset\"}",
                "{\"text\":\"sunset #beach\",\"textItems\":[{\"textType\":\"HASHTAG\",\"text\":\"#beach\",\"token\":\"beach\",\"offset\":7,\"length\":6}]}"));

        Spanned caption = (Spanned) page.caption.getText();
        // Calls the first clickable span directly instead of simulating a touch on the text.
        caption.getSpans(0, caption.length(), ClickableSpan.class)[0].onClick(page.caption);
        ShadowLooper.idleMainLooper();

        HashtagActivity tagPage = Screens.started(activity, HashtagActivity.class);
        assertEquals("#beach", tagPage.getTitle().toString());
    }

    @Test
    public void likingSendsTheLikeAndCountsIt() {
        // The response still carries 5 likes, so the expected "6" comes from the shown count going
        // up by one, not from the response number.
        backend.on("POST " + POST + "/likes", ok(postData(postJson("p1", OTHER, "sunset").replace("\"liked\":false", "\"liked\":true"))));
        MelribexDetailView page = open(postJson("p1", OTHER, "sunset"));

        page.likeContainer.performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("POST " + POST + "/likes"));
        assertEquals("6", text(page.likeCountTruncated));
        assertTrue(page.likeIcon.isSelected());
    }

    @Test
    public void unlikingALikedPostSendsTheUnlikeAndCountsIt() {
        backend.on("DELETE " + POST + "/likes", ok(postData(postJson("p1", OTHER, "sunset"))));
        // Opens the post already liked, so the same tap must unlike it.
        MelribexDetailView page = open(postJson("p1", OTHER, "sunset").replace("\"liked\":false", "\"liked\":true"));

        page.likeContainer.performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("DELETE " + POST + "/likes"));
        // Only the DELETE may be sent; a POST here would mean the tap liked the post again.
        assertNull(backend.last("POST " + POST + "/likes"));
        // 5 likes minus the removed one gives 4.
        assertEquals("4", text(page.likeCountTruncated));
    }

    private static Page<List<Melribex>> pageOf(Melribex... posts) {
        // A first page with a default cursor, used to seed stored feeds.
        return new Page<>(new ApiCursor(), Arrays.asList(posts));
    }

    @Test
    public void hidingOwnPostSendsTheHiddenStatusAndDropsItFromTheHomeFeed() {
        // Seeds the Following store with p0 by OTHER and p1 by ME.
        new MelribexApi(RuntimeEnvironment.getApplication()).storeFollowingFirstPage(pageOf(post("p0", OTHER, "a"), post("p1", ME, "mine")));
        // replace changes every "PUBLIC", so the creator's status in the response becomes HIDDEN
        // too.
        backend.on("PUT " + POST + "/privacy", ok(postData(postJson("p1", ME, "mine").replace("PUBLIC", "HIDDEN"))));
        MelribexDetailView page = open(postJson("p1", ME, "mine"));

        page.overflowIcon.performClick();
        ShadowLooper.idleMainLooper();
        Screens.chooseMenuItem("Hide");
        // Hide asks for confirmation, so nothing is sent until confirm.
        Screens.confirm();

        // The privacy change is sent as a form body.
        assertEquals("status=HIDDEN", body(backend.last("PUT " + POST + "/privacy")));
        // p1 leaves the stored home feed, while OTHER's p0 stays.
        assertEquals(Arrays.asList("p0"), storedIds(MelribexFeedDao.homeFeedKey()));
    }

    /** J15: a hidden post is published again from its overflow menu and leaves the hidden list. */
    @Test
    public void showingOwnHiddenPostMakesItPublicAndDropsItFromTheHiddenList() {
        String hidden = postJson("p1", ME, "mine").replace("PUBLIC", "HIDDEN");
        // The hidden list of ME holds p1 and p2 before p1 is made public again.
        new MelribexApi(RuntimeEnvironment.getApplication()).saveHiddenFlipagramsFirstPage(ME, pageOf(post("p1", ME, "mine"), post("p2", ME, "more")));
        backend.on("PUT " + POST + "/privacy", ok(postData(postJson("p1", ME, "mine"))));
        MelribexDetailView page = open(hidden);

        page.overflowIcon.performClick();
        ShadowLooper.idleMainLooper();
        Screens.chooseMenuItem("Show on profile");
        Screens.confirm();

        assertEquals("status=PUBLIC", body(backend.last("PUT " + POST + "/privacy")));
        // Only p2 is left in the hidden list.
        assertEquals(Arrays.asList("p2"), storedIds(MelribexFeedDao.hiddenFlipagramsFeedKey(ME)));
    }

    @Test
    public void editingOwnCaptionSendsItAndShowsTheNewCaption() {
        backend.on("PUT " + POST + "/caption", ok(postData(postJson("p1", ME, "new words"))));
        MelribexDetailView page = open(postJson("p1", ME, "mine"));

        page.overflowIcon.performClick();
        ShadowLooper.idleMainLooper();
        Screens.chooseMenuItem("Edit caption");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input field is found by its prefilled text, the current caption "mine".
        EditText field = (EditText) Screens.find(input.getWindow().getDecorView(), "mine");
        field.setText("new words");
        Screens.confirm();

        // The space is form-encoded as %20.
        assertEquals("caption=new%20words", body(backend.last("PUT " + POST + "/caption")));
        // Lays the list out again and reads its first child, rather than using the earlier page
        // reference.
        assertEquals("new words", text(((MelribexDetailView) layOut().getChildAt(0)).caption));
    }

    @Test
    public void deletingOwnPostSendsTheDeleteAndClosesTheDetail() {
        // The delete answers with an empty JSON object.
        backend.on("DELETE " + POST, ok("{}"));
        MelribexDetailView page = open(postJson("p1", ME, "mine"));

        page.overflowIcon.performClick();
        ShadowLooper.idleMainLooper();
        Screens.chooseMenuItem("Delete");
        Screens.confirm();

        assertNotNull(backend.last("DELETE " + POST));
        // After the delete succeeds, the detail activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportingAnotherUsersPostSendsTheReportAndSaysSo() {
        backend.on("PUT " + POST + "/report", ok("{}"));
        MelribexDetailView page = open(postJson("p1", OTHER, "theirs"));

        page.overflowIcon.performClick();
        ShadowLooper.idleMainLooper();
        Screens.chooseMenuItem("Report inappropriate");
        Screens.confirm();

        assertNotNull(backend.last("PUT " + POST + "/report"));
        // The toast text is compared with the string resource, not a literal.
        assertEquals(activity.getString(com.dalviza.melribex.R.string.fg_string_report_melribex_reported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downvotingSendsTheDownvoteAndSaysSo() {
        backend.on("PUT " + POST + "/downvote", ok("{}"));
        MelribexDetailView page = open(postJson("p1", OTHER, "theirs"));

        // Downvote is a button on the page, so no menu or confirmation step comes before the
        // request.
        page.downVoteButton.performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("PUT " + POST + "/downvote"));
        assertEquals(activity.getString(com.dalviza.melribex.R.string.fg_string_downvote_video_message), ShadowToast.getTextOfLatestToast());
    }
}
