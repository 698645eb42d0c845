package com.dalviza.melribex.creation;

import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.LooperClockScheduler;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
public class PrefabTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private final ExecutorService ioThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
        LooperClockScheduler.install(Schedulers.from(ioThread));
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
        ioThread.shutdownNow();
    }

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
        Screens.runUntil(prefab::isFinishing);

        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        CreationMelribex post = drafts.get(0);
        assertEquals("beach", post.getPrefabName());
        assertEquals("fun at the #beach", post.getCaption().getText());
        assertEquals(1, post.getMoments().size());
        assertEquals("Waves", post.getAudioInfo().title);
        assertNotNull(backend.last("GET /tracks/waves.m4a"));

        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(prefab).getNextStartedActivity()) != null) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(PreviewActivity.class.getName()));
        assertTrue(prefab.isFinishing());
    }
}
