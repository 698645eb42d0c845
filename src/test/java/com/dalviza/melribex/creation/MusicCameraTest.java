package com.dalviza.melribex.creation;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.musiccamera.MusicCameraActivity;
import com.dalviza.melribex.activity.musiccamera.MusicVideoManager;
import com.dalviza.melribex.activity.selectmusic.SelectMusicActivity;
import com.dalviza.melribex.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The music camera: a track picked first, then the camera screen opens with it (Camera2 is the boundary). */
@RunWith(RobolectricTestRunner.class)
public class MusicCameraTest {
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
        MusicVideoManager.getInstance().resetVideo();
    }

    @Test
    public void aPickedTrackOpensTheMusicCameraWithIt() {
        backend.on("GET /tracks/t1.m4a", "audio bytes");
        SelectMusicActivity.start(app, SelectMusicActivity.CreationFlowType.MUSIC_CAMERA);
        SelectMusicActivity screen = CreationFixture.start(SelectMusicActivity.class, shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper();

        WebView page = screen.findViewById(R.id.web_view);
        String track = "{\"trackPreviewUrl\":\"" + Prefs.getPlatformBaseUrl() + "/tracks/t1.m4a\",\"trackName\":\"Sunrise\",\"artistName\":\"The Band\"}";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "melribex://musicselected?track=" + Uri.encode(track));
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MusicCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(0, camera.requestCode);
        assertEquals("Sunrise", MusicVideoManager.getInstance().getLocalVideo().getAudioInfo().title);

        MusicCameraActivity cameraScreen = CreationFixture.start(MusicCameraActivity.class, camera.intent);
        ShadowLooper.idleMainLooper();
        assertFalse(cameraScreen.isFinishing());
    }
}
