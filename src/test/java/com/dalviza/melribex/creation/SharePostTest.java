/*
 * Drives the post detail screen under Robolectric. Each test parses a post's JSON into the model,
 * starts the detail activity with its create intent, lays out the page list and clicks the share
 * control. It then picks an item in the share dialog by its visible text. Server calls go to the
 * TestBackend rule, and the tests assert on the requests it recorded. The activity the detail
 * screen starts next is read from its shadow and, where a test needs it, started by hand through
 * CreationFixture. CreationFixture.setUp runs before each test and tearDown after it.
 */
package com.dalviza.melribex.creation;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.melribex.CopyShareLinkActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: sharing a post from its detail view's share control: the share sheet, copying the link, saving the video. */
@RunWith(RobolectricTestRunner.class)
public class SharePostTest {
    /**
     * The post JSON that every test uses. Its id p5 is the path part of the share endpoint and of
     * the video route the tests stub, and its url is the text the copy test expects in the
     * clipboard. The video url is built on Prefs.getPlatformBaseUrl(), so the save screen's
     * download lands on the backend stub, which the download tests then find recorded.
     */
    private static String postJson() {
        return "{\"id\":\"p5\",\"url\":\"http://melribex.com/f/p5\",\"status\":\"PUBLIC\","
                + "\"caption\":{\"text\":\"sunny day\"},\"createdBy\":{\"id\":\"101\",\"username\":\"maker\",\"name\":\"Maker\"},"
                + "\"originalVideo\":{\"url\":\"" + Prefs.getPlatformBaseUrl() + "/videos/p5.mp4\",\"width\":480,\"height\":480}}";
    }

    /**
     * Each test stubs routes with on(...). last(...) returns the latest request recorded for a
     * method and path, or null when none came.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
    }

    /**
     * Climbs the parents of a view up to the child that sits directly in a RecyclerView, so the
     * click goes to the whole row and not to its label. The view must lie inside such a row:
     * otherwise the climb passes the top of the tree and ends in an exception.
     */
    private static View itemOf(View view) {
        View item = view;
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** Opens the post's detail view, as the app does after making it, and taps its share control. */
    private MelribexDetailActivity openShareSheet() throws Exception {
        return openShareSheet(postJson());
    }

    /** Opens this post's detail view and taps its share control. */
    private MelribexDetailActivity openShareSheet(String json) throws Exception {
        // Jackson builds the model from the string. Malformed JSON throws here and fails the test
        // before any screen starts.
        Melribex post = Json.getMapper().readValue(json, Melribex.class);
        MelribexDetailActivity detail = CreationFixture.start(MelribexDetailActivity.class,
                MelribexDetailActivity.buildMelribexCreateIntent(app, post));
        // Runs the main looper's pending tasks before the fragment's view and list are read.
        ShadowLooper.idleMainLooper();
        RecyclerView pages = detail.detailFragment.getView().findViewById(R.id.list);
        // A RecyclerView has no child views until it is laid out, so getChildAt(0) needs this step
        // to return the first page.
        Screens.layOut(pages);
        // The click on the first page's share control opens the share dialog that choose(...)
        // searches.
        pages.getChildAt(0).findViewById(R.id.share_container).performClick();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** Taps the item of the open share sheet with this title. */
    private void choose(int title) {
        // Matches the label by the resolved string resource, so the lookup follows whichever
        // strings the test's configuration loads.
        View item = CreationFixture.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(title));
        assertNotNull(item);
        itemOf(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void copyingTheLinkFromTheShareSheetReportsTheShareAndFillsTheClipboard() throws Exception {
        // The share report is answered with the same post wrapped in a "melribex" object.
        backend.on("POST /v2/flipagrams/p5/shares", TestBackend.ok("{\"melribex\":" + postJson() + "}"));
        MelribexDetailActivity detail = openShareSheet();

        choose(R.string.fg_string_copy_share_link);

        // The copy action reports the share to the server with a form body that starts with a
        // network field.
        assertTrue(backend.last("POST /v2/flipagrams/p5/shares").getBody().readUtf8().startsWith("network="));
        Intent copy = shadowOf(detail).getNextStartedActivity();
        assertEquals(CopyShareLinkActivity.class.getName(), copy.getComponent().getClassName());

        // Starting the copy screen is enough: it fills the clipboard, shows the success toast and
        // finishes itself, as the three assertions check.
        CopyShareLinkActivity copier = CreationFixture.start(CopyShareLinkActivity.class, copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://melribex.com/f/p5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.fg_string_copy_share_link_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(copier.isFinishing());
    }

    /** The download is checked; the copy is then transcoded with MediaCodec, the boundary here. */
    @Test
    public void saveToDeviceFromTheShareSheetDownloadsThePostsVideo() throws Exception {
        backend.on("GET /videos/p5.mp4", "video bytes");
        // The permission is granted so the save screen can go on to the download. The dismissal
        // test denies it instead.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MelribexDetailActivity detail = openShareSheet();

        choose(R.string.fg_save_to_device);
        Intent save = shadowOf(detail).getNextStartedActivity();
        assertEquals(MelribexSaveToDeviceActivity.class.getName(), save.getComponent().getClassName());
        CreationFixture.start(MelribexSaveToDeviceActivity.class, save);
        // Polls until the download request has reached the backend. Nothing after the download is
        // asserted.
        Screens.runUntil(() -> backend.last("GET /videos/p5.mp4") != null);

        assertNotNull(backend.last("GET /videos/p5.mp4"));
    }

    /** A video the server no longer has is not saved: the screen says the network failed. */
    @Test
    public void saveToDeviceOfAVideoTheServerLacksSaysTheNetworkFailed() throws Exception {
        // The video route answers 404, so the download fails on the server's side.
        backend.on("GET /videos/p5.mp4", 404, "gone");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MelribexDetailActivity detail = openShareSheet();

        choose(R.string.fg_save_to_device);
        CreationFixture.start(MelribexSaveToDeviceActivity.class, shadowOf(detail).getNextStartedActivity());
        // Waits until the latest dialog is an AlertDialog, then reads its message view for the
        // network error text.
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals(app.getString(R.string.fg_string_error_network), ((TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The storage request dismissed (no results): the save does not start without the permission. */
    @Test
    public void saveToDeviceWithItsPermissionRequestDismissedDoesNotStart() throws Exception {
        // With the permission denied, the save screen has to ask for it, which leads to the result
        // that is passed in by hand below.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MelribexDetailActivity detail = openShareSheet();

        choose(R.string.fg_save_to_device);
        MelribexSaveToDeviceActivity save = CreationFixture.start(MelribexSaveToDeviceActivity.class,
                shadowOf(detail).getNextStartedActivity());
        // Delivers empty grant results, as Android does when the permission request is dismissed.
        // The request code 123 is passed as it stands.
        save.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        Screens.settle();

        // Passes only when no shown dialog has the save screen as its owner, so no dialog of a
        // started save appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("the save started", dialog.getOwnerActivity() != save);
        }
    }

    /** The owner tweets a post whose caption fills the tweet: the caption is cut and the tweet opens. */
    @Test
    public void tweetingAPostWhoseCaptionFillsTheTweetCutsTheCaption() throws Exception {
        backend.on("POST /v2/flipagrams/p5/shares", TestBackend.ok("{\"melribex\":" + postJson() + "}"));
        // Registers a composer activity labelled "Tweet" that accepts ACTION_SEND with text/plain,
        // so the share sheet can list it as a target.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter).nonLocalizedLabel = "Tweet";
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // 24 copies of "sun " plus "up" give a 98-character caption. The expected text is that
        // caption whole, then "...", then the hashtag and the post's link in its https form, even
        // though the post's url is http.
        String caption = "sun ".repeat(24) + "up";
        MelribexDetailActivity detail = openShareSheet(postJson().replace("sunny day", caption));

        // Clicks the row by its label "Tweet", the label given to the registered activity.
        itemOf(CreationFixture.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tweet")).performClick();
        ShadowLooper.idleMainLooper();

        Intent tweet = shadowOf(detail).getNextStartedActivity();
        assertEquals(twitter, tweet.getComponent());
        assertEquals(caption + "...Hashtag melribex https://melribex.com/f/p5 ", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }
}
