package com.dalviza.melribex.creation;

import android.app.Application;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.selectmusic.SelectMusicActivity;
import com.dalviza.melribex.music.SelectMusicView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31: picking music for a post. The app's music sheet lives in PreviewActivity, whose onCreate
 * makes an EGL context for its player: EGL10's binding (javax.microedition.khronos.egl) loads
 * outside Robolectric's sandbox and needs the device's EGL library, so the sheet is hosted in the
 * music screen here.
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
