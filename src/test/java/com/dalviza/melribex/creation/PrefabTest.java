package com.dalviza.melribex.creation;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.LooperClockScheduler;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A template link ("melribex://create/prefab/NAME?...") starts a post made from the template. The
 * screen's io work blocks on the main looper, so it runs on a thread of its own here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefabTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private final ExecutorService ioThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        // The creation store's database, made on first use, keeps the scheduler of that moment,
        // which must outlive this test's io thread: here it is made while work runs inline.
        CreationApi.getInstance();
        CreationFixture.setUp();
        LooperClockScheduler.install(Schedulers.from(ioThread));
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
        ioThread.shutdownNow();
    }

    /** J33: the post is made from the link; the up arrow of its preview leads to the picker, whose drafts show it. */
    @Test
    public void aTemplateLinkMakesAPostWithItsCaptionFramesAndMusic() throws Exception {
        backend.on("GET /tracks/waves.m4a", "audio bytes");
        Uri link = Uri.parse("melribex://create/prefab/beach").buildUpon()
                .appendQueryParameter("caption", "fun at the #beach")
                .appendQueryParameter("frame0", Uri.fromFile(CreationFixture.photo("a.jpg", 1000L)).toString())
                .appendQueryParameter("audioUrl", Prefs.getPlatformBaseUrl() + "/tracks/waves.m4a")
                .appendQueryParameter("audioTitle", "Waves")
                .build();

        FirstLaunchActivity first = CreationFixture.start(FirstLaunchActivity.class, new Intent(Intent.ACTION_VIEW, link));
        Intent prefabIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(PrefabActivity.class.getName(), prefabIntent.getComponent().getClassName());

        PrefabActivity prefab = CreationFixture.start(PrefabActivity.class, prefabIntent);
        Intent preview = previewStartedBy(prefab);

        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        CreationMelribex post = drafts.get(0);
        assertEquals("beach", post.getPrefabName());
        assertEquals("fun at the #beach", post.getCaption().getText());
        assertEquals(1, post.getMoments().size());
        assertEquals("Waves", post.getAudioInfo().title);
        assertNotNull(backend.last("GET /tracks/waves.m4a"));

        assertNotNull(preview);
        assertTrue(prefab.isFinishing());

        // The preview's up arrow leads back to the picker that the flow put under it, whose Drafts
        // row shows the post: its moment has a source and no thumbnail, so the row shows the
        // broken image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity previewScreen = CreationFixture.start(PreviewActivity.class, preview);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        upArrow(previewScreen).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(previewScreen.isFinishing());
        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(prefab, AddMomentsActivity.class));
        RecyclerView grid = picker.findViewById(R.id.add_moments_moments_list);
        Screens.runUntil(() -> CreationFixture.findText(grid, "Drafts") != null);
        View draft = Screens.row(grid, 1);
        assertNotNull("the draft shows no image", ((ImageView) draft.findViewById(R.id.draft_cover_image)).getDrawable());
    }

    /** The preview that the template's flow starts once the link's photos are cached (null: none within 10 s). */
    private static Intent previewStartedBy(PrefabActivity prefab) throws InterruptedException {
        Intent[] preview = new Intent[1];
        Screens.runUntil(() -> {
            for (Intent next = shadowOf(prefab).getNextStartedActivity(); next != null; next = shadowOf(prefab).getNextStartedActivity()) {
                preview[0] = new Intent(prefab, PreviewActivity.class).filterEquals(next) ? next : preview[0];
            }
            return preview[0] != null;
        });
        return preview[0];
    }

    /** The toolbar's up arrow (its navigation button). */
    private static View upArrow(PreviewActivity screen) {
        Toolbar toolbar = screen.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** The template screen that the link opens from the app's first screen, a device photo as its frame0. */
    private static PrefabActivity open(String link, String photo, long dateTaken) throws Exception {
        Uri uri = Uri.parse(link).buildUpon()
                .appendQueryParameter("frame0", Uri.fromFile(CreationFixture.photo(photo, dateTaken)).toString()).build();
        FirstLaunchActivity first = CreationFixture.start(FirstLaunchActivity.class, new Intent(Intent.ACTION_VIEW, uri));
        return CreationFixture.start(PrefabActivity.class, shadowOf(first).getNextStartedActivity());
    }

    /** J33: the post of a first link is made and uploaded; a second link then starts its own post and asks nothing. */
    @Test
    public void aSecondTemplateLinkAfterAPostedOneStartsItsOwnPost() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok("{\"bucketName\":\"videos\",\"uploadId\":\"up-7\","
                + "\"uploadUrl\":\"\",\"uploadCredentials\":{\"accessKey\":\"ak\",\"secretAccessKey\":\"sk\",\"sessionToken\":\"st\"}}"));
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", TestBackend.ok("{\"melribex\":{\"id\":\"1005\",\"status\":\"PUBLIC\"}}"));
        PreviewActivity preview = CreationFixture.start(PreviewActivity.class,
                previewStartedBy(open("melribex://create/prefab/beach", "a.jpg", 1000L)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        preview.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        DeviceHost.paceFrames();
        ActivityController<FinishMelribexCoverImageActivity> cover =
                Robolectric.buildActivity(FinishMelribexCoverImageActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.runUntil(() -> cover.get().findViewById(R.id.progress_container).getVisibility() == View.GONE);
        cover.get().findViewById(R.id.done_button).performClick();
        Screens.runUntil(() -> CreationFixture.startedUpload() != null);
        // The main screen comes up over the cover screen, which saves its post as it pauses.
        cover.pause().stop();
        Robolectric.buildService(UploadService.class, CreationFixture.startedUpload()).create().startCommand(0, 1);
        Screens.runUntil(() -> CreationApi.getInstance().observeStoredFlipagrams().toBlocking().single().isEmpty());

        PrefabActivity second = open("melribex://create/prefab/city?caption=City%20lights%20%23night", "b.jpg", 2000L);

        assertNotNull("the link asked about the uploaded post", previewStartedBy(second));
        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        assertEquals("city", drafts.get(0).getPrefabName());
        assertEquals("City lights #night", drafts.get(0).getCaption().getText());
    }
}
