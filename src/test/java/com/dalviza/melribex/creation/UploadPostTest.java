/*
 * Exercises the upload of a post under Robolectric with native graphics. Each post is built and
 * stored through CreationFixture and CreationApi. It is rendered either by the cover screen or by
 * writing a ready file, then passed to UploadService, which each test creates and starts by hand
 * from the intent the app queued. The upload's requests go to TestBackend stubs: the credentials,
 * the S3 PUT and the save of the post. A local receiver, registered in setUp and unregistered in
 * tearDown, collects the service's finished and error broadcasts. Idling the main looper's clock
 * drives the retries, and count(...) tallies the requests by method and path.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.creation.finalize.FinalizationServiceConstants;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.creation.view.AutoCompleteOverlayView;
import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.host.ShadowEncoderInputSurface;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Making a post from the cover screen: the render by the app's own code on the host's device, then
 * the upload (upload credentials, the video to S3, the post saved on the server), the upload's
 * error paths, and the made post in the profile afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPostTest implements FinalizationServiceConstants {
    /**
     * The bucket "videos" and upload id "up-7" form the S3 route /s3/videos/up-7 that the tests
     * stub. The upload id comes back as videoUploadId in the saved post.
     */
    private static final String CREDENTIALS = "{\"bucketName\":\"videos\",\"uploadId\":\"up-7\",\"uploadUrl\":\"\","
            + "\"uploadCredentials\":{\"accessKey\":\"ak\",\"secretAccessKey\":\"sk\",\"sessionToken\":\"st\"}}";

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts are collected in the order they arrive, and the tests read the last one as the
     * outcome of the upload.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
        // finishedAction, errorAction and the extra keys come unqualified from the
        // FinalizationServiceConstants interface that this class implements.
        IntentFilter filter = new IntentFilter(finishedAction);
        filter.addAction(errorAction);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // The receiver is removed so the broadcast manager holds no receiver from this test after
        // it ends.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        CreationFixture.tearDown();
    }

    /**
     * Skips the render step: it writes a small file as the post's video render, adds a caption and
     * saves the post. Tests that use it therefore begin at the upload service. The save must
     * succeed, or the test stops here.
     */
    private CreationMelribex renderedPost() throws Exception {
        CreationMelribex post = CreationFixture.postWithAPhoto();
        CreationFlipagrams.autoDetectDimension(post);
        File render = new File(app.getFilesDir(), "render.mp4");
        Files.write(render.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        post.setVideoRender(render);
        post.setCaption(new RichText("sunny day"));
        assertTrue(CreationApi.getInstance().saveMelribex(post));
        return post;
    }

    private void upload(CreationMelribex post) {
        // startUpload queues a service intent on the app. That intent is read back and run with
        // onCreate and onStartCommand, using flags 0 and start id 1.
        UploadService.startUpload(app, post.getId());
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void doneOnTheCoverScreenRendersThePostAndUploadsIt() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", TestBackend.ok("{\"melribex\":{\"id\":\"p9\",\"status\":\"PUBLIC\"}}"));
        backend.on("GET /v2/tags/search", TestBackend.ok("{\"result\":{\"sunset\":12}}"));
        CreationMelribex post = CreationFixture.postWithAPhoto();
        // A second photo is added, so the post that is saved at the end holds two moments.
        assertTrue(CreationFlipagrams.addMoment(post, MediaItemTranslator.fromFile(CreationFixture.photo("b.jpg", 2000L))));
        assertTrue(CreationApi.getInstance().saveAsCurrent(CreationFlipagrams.autoDetectDimension(post)));

        DeviceHost.paceFrames();
        FinishMelribexCoverImageActivity.start(app, false);
        Activity cover = CreationFixture.start(FinishMelribexCoverImageActivity.class, shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cover screen is ready once its progress container is gone. The test waits for that
        // before it touches the caption.
        Screens.runUntil(() -> cover.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        View done = cover.findViewById(R.id.done_button);
        TextView caption = cover.findViewById(R.id.caption_edit_text);
        AutoCompleteOverlayView overlay = cover.findViewById(R.id.auto_complete_overlay);
        RecyclerView suggested = overlay.findViewById(R.id.list);
        // "#sun" starts a tag search. The stub returns one tag, so the list waits for one item and
        // for the overlay's fade-in to reach alpha 1.
        caption.append("#sun");
        Screens.runUntil(() -> suggested.getAdapter().getItemCount() == 1 && overlay.container.getAlpha() == 1f);
        assertEquals(View.VISIBLE, overlay.container.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Back first fades the suggestions out at once (within 300 ms), and stays on the screen.
        cover.onBackPressed();
        // Thirty steps of 10 ms advance the clock 300 ms in small steps, so each frame of the
        // fade-out gets to run.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.INVISIBLE, overlay.container.getVisibility());
        assertFalse(cover.isFinishing());
        // setText replaces "#sun", so "sunny day" is the caption that is sent.
        caption.setText("sunny day");
        done.performClick();
        Screens.runUntil(() -> CreationFixture.startedUpload() != null);
        Robolectric.buildService(UploadService.class, CreationFixture.startedUpload()).create().startCommand(0, 1);
        Screens.runUntil(() -> backend.last("POST /v2/flipagrams") != null);

        // The credentials request names the file after the local post id: an id of "abc" would ask
        // with ?fileName=melribex_abc.mp4.
        assertTrue(backend.last("GET /v2/vfs/upload-credentials").getPath().endsWith("?fileName=melribex_" + post.getId() + ".mp4"));
        // ISO-8859-1 maps each byte to one char, so contains() can find the encoder shadow's FRAME
        // bytes inside the uploaded video.
        String video = backend.last("PUT /s3/videos/up-7").getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(video.contains(new String(ShadowEncoderInputSurface.FRAME, StandardCharsets.ISO_8859_1)));
        JsonNode saved = Json.getMapper().readTree(backend.last("POST /v2/flipagrams").getBody().readUtf8());
        assertEquals("up-7", saved.get("videoUploadId").asText());
        assertEquals("sunny day", saved.get("caption").asText());
        assertEquals(2, saved.get("moments").size());
    }

    @Test
    public void aRefusedSaveIsReportedAsAnUploadErrorAndTheDraftStays() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        backend.on("PUT /s3/videos/up-7", "");
        // The save of the post answers 500, while the credentials and the S3 PUT succeed.
        backend.on("POST /v2/flipagrams", 500, TestBackend.error("SERVER_ERROR", "down"));
        CreationMelribex post = renderedPost();

        upload(post);
        // Sixty seconds of clock let the service's delayed attempts run out before the outcome is
        // checked.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        // Four save requests arrive before the error broadcast. The error names the local post id
        // and step 3.
        assertEquals(4, count("POST /v2/flipagrams"));
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(errorAction, error.getAction());
        assertEquals(post.getId(), error.getStringExtra(melribexIdExtra));
        assertEquals(3, error.getIntExtra(stepExtra, -1));
        // The draft is still stored, and it has no cloud id because no save succeeded.
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        assertEquals(post.getId(), stored.getId());
        assertNull(stored.getCloudId());
    }

    @Test
    public void withoutCredentialsNothingGoesToS3() throws Exception {
        // The credentials request answers 403, so the upload cannot get past its first request.
        backend.on("GET /v2/vfs/upload-credentials", 403, TestBackend.error("FORBIDDEN", "no"));
        CreationMelribex post = renderedPost();

        upload(post);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);

        // Seven credentials requests arrive within 120 s, and no S3 PUT or save follows them.
        assertEquals(7, count("GET /v2/vfs/upload-credentials"));
        assertNull(backend.last("PUT /s3/videos/up-7"));
        assertNull(backend.last("POST /v2/flipagrams"));
        assertEquals(errorAction, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * One asset with a file URL fills every video and cover field of the post as the server
     * returns it.
     */
    private static final String ASSET = "{\"url\":\"file:///nonexistent/p9\",\"width\":720,\"height\":1280}";
    /** The post as the server keeps it once made. */
    private static final String MADE = "{\"id\":\"p9\",\"status\":\"PUBLIC\",\"caption\":{\"text\":\"sunny day\"},"
            + "\"counts\":{\"comments\":0,\"likes\":0,\"plays\":0},\"videos\":[" + ASSET + "],\"covers\":[" + ASSET + "],"
            + "\"originalVideo\":" + ASSET + ",\"originalCover\":" + ASSET + ","
            + "\"createdBy\":{\"id\":\"101\",\"username\":\"maker\",\"name\":\"Maker\"}}";

    /** J15: a post made in this run and hidden afterwards shows in the Hidden tab of the profile. */
    @Test
    public void aPostMadeHereAndThenHiddenShowsInTheProfilesHiddenTab() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", TestBackend.ok("{\"melribex\":" + MADE + "}"));
        // The upload here starts through the manager, which queues the service intent that
        // startedUpload() reads back.
        UploadCreationMelribexManager.getInstance().beginUpload(renderedPost().getId());
        Screens.runUntil(() -> CreationFixture.startedUpload() != null);
        Robolectric.buildService(UploadService.class, CreationFixture.startedUpload()).create().startCommand(0, 1);
        // The finished upload leaves the drafts.
        Screens.runUntil(() -> CreationApi.getInstance().observeStoredFlipagrams().toBlocking().single().isEmpty());

        // Hidden since from its detail view: the server lists it with the maker's hidden posts.
        backend.on("GET /v2/users/self", TestBackend.ok("{\"user\":{\"id\":\"101\",\"username\":\"maker\",\"name\":\"Maker\"}}"));
        // The status=HIDDEN query has its own stub, which lists the made post with its status
        // HIDDEN. The plain list is empty, so the post can only show through the Hidden tab.
        backend.on("GET /v2/users/101/flipagrams?status=HIDDEN", TestBackend.ok("{\"cursor\":{\"hasMore\":false},\"flipagrams\":["
                + MADE.replace("PUBLIC", "HIDDEN") + "]}"));
        backend.on("GET /v2/users/101/flipagrams", TestBackend.ok("{\"cursor\":{\"hasMore\":false},\"flipagrams\":[]}"));
        Activity first = CreationFixture.start(FirstLaunchActivity.class, new Intent(app, FirstLaunchActivity.class));
        // The first screen starts the main screen, whose intent is read from its shadow.
        Activity main = CreationFixture.start(MainActivity.class, shadowOf(first).getNextStartedActivity());
        main.findViewById(R.id.bottombar_profile).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView grid = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.myProfileFragment).getView().findViewById(R.id.feed);
        // Row 0 of the profile feed is the header row that holds the tabs.
        Screens.row(grid, 0).findViewById(R.id.tab_hidden).performClick();

        // Two items: the header row and the hidden post, whose title is at row 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("sunny day", ((TextView) Screens.row(grid, 1).findViewById(R.id.melribex_title)).getText().toString());
    }

    @Test
    public void aFailedMentionSearchLeavesTheNextOneWorking() throws Exception {
        final String search = "GET /v2/users/self/relationships/blended/search";
        // The first mention search answers 500.
        backend.on(search, 500, TestBackend.error("SERVER_ERROR", "down"));
        assertTrue(CreationApi.getInstance().saveAsCurrent(CreationFlipagrams.autoDetectDimension(CreationFixture.postWithAPhoto())));
        DeviceHost.paceFrames();
        FinishMelribexCoverImageActivity.start(app, false);
        Activity cover = CreationFixture.start(FinishMelribexCoverImageActivity.class, shadowOf(app).getNextStartedActivity());
        Screens.runUntil(() -> cover.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        TextView caption = cover.findViewById(R.id.caption_edit_text);
        RecyclerView suggested = cover.findViewById(R.id.auto_complete_overlay).findViewById(R.id.list);

        // "@be" starts the first search, which fails.
        caption.append("@be");
        Screens.runUntil(() -> backend.last(search) != null);
        // Lets the failed request finish before the stub changes, so the new answer goes to the
        // next search only.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Registering the route again changes its answer, so the next search gets one user.
        backend.on(search, TestBackend.ok("{\"users\":[{\"id\":\"102\",\"username\":\"bea\",\"name\":\"Bea Banks\"}]}"));
        caption.append("a");
        Screens.runUntil(() -> suggested.getAdapter() != null && suggested.getAdapter().getItemCount() == 1);

        // Two searches: the failed one for "@be" and the one for "@bea" that filled the list.
        assertEquals(2, count(search));
        assertEquals(1, suggested.getAdapter().getItemCount());
    }

    /**
     * Compares the method plus the path cut at its first '?', so "GET
     * /v2/vfs/upload-credentials?fileName=x" counts for "GET /v2/vfs/upload-credentials". An
     * argument that carries a query never matches.
     */
    private int count(String methodAndPath) {
        int n = 0;
        for (RecordedRequest request : backend.requests()) {
            if ((request.getMethod() + " " + request.getPath().split("\\?")[0]).equals(methodAndPath)) {
                n++;
            }
        }
        return n;
    }

    /** A video that S3 refuses is kept as failed, so the post no longer shows as uploading. */
    @Test
    public void aFailedUploadIsStoredAsFailedAndNoLongerUploading() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        // S3 refuses the video with a 500 after the credentials succeed.
        backend.on("PUT /s3/videos/up-7", 500, "");
        CreationMelribex post = renderedPost();

        upload(post);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);

        // No save of the post follows the failed PUT.
        assertNull(backend.last("POST /v2/flipagrams"));
        assertEquals(errorAction, broadcasts.get(broadcasts.size() - 1).getAction());
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        // The stored post ends with its uploading flag cleared and its failed flag set.
        assertFalse(stored.isUploading());
        assertTrue(stored.isUploadFailed());
    }

    @Test
    public void backClosesTheSuggestionsAfterABackRightAsTheyShowed() throws Exception {
        backend.on("GET /v2/tags/search", TestBackend.ok("{\"result\":{\"sunset\":12}}"));
        assertTrue(CreationApi.getInstance().saveAsCurrent(CreationFlipagrams.autoDetectDimension(CreationFixture.postWithAPhoto())));
        DeviceHost.paceFrames();
        FinishMelribexCoverImageActivity.start(app, false);
        Activity cover = CreationFixture.start(FinishMelribexCoverImageActivity.class, shadowOf(app).getNextStartedActivity());
        Screens.runUntil(() -> cover.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        AutoCompleteOverlayView overlay = cover.findViewById(R.id.auto_complete_overlay);
        RecyclerView suggested = overlay.findViewById(R.id.list);
        ((TextView) cover.findViewById(R.id.caption_edit_text)).append("#sun");
        Screens.runUntil(() -> suggested.getAdapter().getItemCount() == 1 && overlay.container.getAlpha() == 1f);
        assertEquals(View.VISIBLE, overlay.container.getVisibility());

        // Two back presses 1 s apart. Even the second one only fades the suggestions out and
        // leaves the screen open.
        cover.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        cover.onBackPressed();
        // The same 300 ms stepping as in the done test, so the fade-out can finish.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }

        assertEquals(View.INVISIBLE, overlay.container.getVisibility());
        assertFalse(cover.isFinishing());
    }
}
