package com.dalviza.melribex.creation;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.selectmusic.SelectMusicActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.music.SelectMusicView;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking music for a post. The editor's own music sheet lives in PreviewActivity, whose onCreate
 * needs an EGL context (the boundary here), so the sheet is hosted in the music screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PickMusicTest {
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

    private SelectMusicActivity startMusicScreen() {
        SelectMusicActivity.start(app, SelectMusicActivity.CreationFlowType.MELRIBEX);
        SelectMusicActivity screen = CreationFixture.start(SelectMusicActivity.class, shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void aTrackChosenOnTheMusicPageIsDownloadedAndSetAsThePostsMusic() throws Exception {
        CreationMelribex post = CreationFixture.postWithAPhoto();
        backend.on("GET /tracks/t1.m4a", "audio bytes");
        SelectMusicActivity screen = startMusicScreen();

        WebView page = screen.findViewById(R.id.web_view);
        String track = "{\"trackPreviewUrl\":\"" + Prefs.getPlatformBaseUrl() + "/tracks/t1.m4a\","
                + "\"trackName\":\"Sunrise\",\"artistName\":\"The Band\",\"albumName\":\"Early\"}";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "melribex://musicselected?track=" + Uri.encode(track));
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("GET /tracks/t1.m4a"));
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        assertTrue(stored.hasAudio());
        assertEquals("Sunrise", stored.getAudioInfo().title);
        assertEquals("The Band", stored.getAudioInfo().artistName);
        assertEquals("audio bytes", new String(Files.readAllBytes(stored.getAudioInfo().getFile().toPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMusicSheetListsTheFirstCategorysTracksAndSearches() throws Exception {
        backend.on("GET /v2/music/categories", TestBackend.ok("{\"categories\":[{\"id\":\"c1\",\"name\":\"Happy\"},{\"id\":\"c2\",\"name\":\"Calm\"}]}"));
        backend.on("GET /v2/music/categories/c1/tracks", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t1\",\"trackName\":\"Sunrise\"}]}"));
        backend.on("GET /v2/music/tracks/searchtop", TestBackend.ok("{\"queries\":[\"summer\"]}"));
        backend.on("GET /v2/music/tracks/search", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t2\",\"trackName\":\"Rain\"}]}"));
        SelectMusicActivity screen = startMusicScreen();
        CoordinatorLayout container = new CoordinatorLayout(screen);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(container);
        SelectMusicView sheet = (SelectMusicView) LayoutInflater.from(screen).inflate(R.layout.view_find_music_native_v2, container, false);
        container.addView(sheet);
        sheet.setLoading(true);
        View list = sheet.findViewById(R.id.music_holder);

        sheet.showLoading();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("GET /v2/music/categories"));
        assertNotNull(CreationFixture.findText(list, "Sunrise"));

        EditText search = sheet.findViewById(R.id.music_search);
        search.requestFocus();
        ShadowLooper.idleMainLooper();
        assertNotNull(backend.last("GET /v2/music/tracks/searchtop"));
        assertNotNull(CreationFixture.findText(list, "Popular Searches"));

        search.setText("rain");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertTrue(backend.last("GET /v2/music/tracks/search").getPath().contains("terms=rain"));
        assertNotNull(CreationFixture.findText(list, "Rain"));
    }
}
