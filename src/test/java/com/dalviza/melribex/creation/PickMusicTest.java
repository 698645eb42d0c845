/*
 * Drives picking music for a post from the preview's music sheet and checks what that choice
 * changes: the stored post's audio, the preview's playback, a tracking event, and the rendered,
 * uploaded video. Every server reply is registered on TestBackend before the screen that needs it
 * opens. Track preview URLs point at the platform base URL, whose file routes the backend answers
 * with wav. Tests that need work off the main thread install a scheduler on renderThread partway
 * through, after the steps that must run inline. Other tests check that a search in a reopened
 * sheet reaches the server once, that the waveform's dragged start is published on the main
 * thread, and that building sections twice lists each category once.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dalviza.melribex.LooperClockScheduler;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.music.MusicCategory;
import com.dalviza.melribex.api.music.MusicSection;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.host.ShadowEncoderInputSurface;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31: picking music for a post, through the music sheet of the preview that "Next" on the picker
 * opens for the draft, then the post rendered with it and uploaded from the cover screen, in the
 * start's graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickMusicTest {
    /**
     * The upload-credentials reply. Bucket videos and upload id up-7 form the PUT route below,
     * /s3/videos/up-7, where the uploaded video body is recorded.
     */
    private static final String CREDENTIALS = "{\"bucketName\":\"videos\",\"uploadId\":\"up-7\",\"uploadUrl\":\"\","
            + "\"uploadCredentials\":{\"accessKey\":\"ak\",\"secretAccessKey\":\"sk\",\"sessionToken\":\"st\"}}";

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single thread for rendering and timed work. It is installed only in the tests that need it
     * and shut down after the fixture's tearDown.
     */
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
        renderThread.shutdownNow();
    }

    @Test
    public void aTrackPickedInThePreviewsMusicSheetIsThePostsMusicInTheUploadedVideo() throws Exception {
        // Two categories, so the sheet has more than one section.
        backend.on("GET /v2/music/categories", TestBackend.ok("{\"categories\":[{\"id\":\"c1\",\"name\":\"Happy\"},{\"id\":\"c2\",\"name\":\"Calm\"}]}"));
        // The sheet's top section shows the first category's tracks but its last (Rain).
        backend.on("GET /v2/music/categories/c1/tracks", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t1\",\"trackName\":\"Sunrise\","
                + "\"artistName\":\"Sol\",\"trackPreviewUrl\":\"" + Prefs.getPlatformBaseUrl() + "/tracks/sunrise.m4a\"},"
                + "{\"trackId\":\"t2\",\"trackName\":\"Rain\"}]}"));
        // The track preview is served as the short WAV built by wav(), so the download and the
        // waveform have real samples to read.
        backend.on("GET /tracks/sunrise.m4a", wav());
        // The tracking POST gets an empty JSON object back; its request body is read further down.
        backend.on("POST /v2/events/tracking/musicsearch", TestBackend.ok("{}"));
        CreationMelribex post = CreationFixture.postWithAPhoto();
        PreviewActivity preview = CreationFixture.openPreview();

        preview.findViewById(R.id.preview_music_tool_container).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = preview.findViewById(R.id.music_holder);
        // findText lays out the list while it searches, then findContainingItemView climbs from
        // the matched text to its row.
        View track = list.findContainingItemView(CreationFixture.findText(list, "Sunrise"));
        // Tapping the row selects the track; use_track_button then sets it as the post's music.
        track.performClick();
        ShadowLooper.idleMainLooper();
        track.findViewById(R.id.use_track_button).performClick();
        // The music is saved in the background, so the wait ends once the stored post reports
        // audio. The two further seconds let the preview's timed work run.
        Screens.runUntil(() -> CreationApi.getInstance().loadMelribex(post.getId()).hasAudio());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        AudioInfo music = CreationApi.getInstance().loadMelribex(post.getId()).getAudioInfo();
        assertEquals("t1", music.trackId);
        // The display text joins track and artist names: Sunrise and Sol give "Sunrise - Sol".
        assertEquals("Sunrise - Sol", music.getDisplayText());
        assertTrue(music.hasValidFile());
        assertEquals("Sunrise - Sol", ((TextView) preview.findViewById(R.id.preview_song_name)).getText().toString());
        // The preview plays the post again, with the track as its music.
        assertTrue(preview.filterPlayer.isPlaying());
        // The player's audio path is the saved music file, so the preview plays the post with the
        // new track.
        assertEquals(music.getFile().toString(), preview.filterPlayer.player.audioPath);
        // The body of the last tracking request is parsed as JSON, and it must name t1 as the
        // selected track.
        JsonNode tracking = Json.getMapper().readTree(backend.last("POST /v2/events/tracking/musicsearch").getBody().readUtf8());
        assertEquals("t1", tracking.get("selected").get("trackId").asText());

        // Next, then Done on the cover screen: the render mixes the track in, and the video goes up.
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        // The storage PUT is answered with an empty body. The POST to flipagrams returns the
        // published post.
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", TestBackend.ok("{\"melribex\":{\"id\":\"p9\",\"status\":\"PUBLIC\"}}"));
        preview.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        // The render runs on a thread of its own, as on a device, and saves the post there while
        // the picker, stopped, still watches it (on a device, one stays under the cover screen
        // after a failed upload's Retry).
        LooperClockScheduler.installWithComputationOn(Schedulers.from(renderThread));
        DeviceHost.paceFrames();
        // The cover screen is started from the intent the preview recorded when Next was tapped.
        Activity cover = CreationFixture.start(FinishMelribexCoverImageActivity.class, shadowOf(preview).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The progress view is hidden once rendering ends; the assert that follows reports a
        // render that never finished.
        Screens.runUntil(() -> cover.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        assertEquals("the render did not finish", View.GONE, cover.findViewById(R.id.progress_container).getVisibility());
        cover.findViewById(R.id.done_button).performClick();
        // Done only asks for the upload service. Robolectric does not run it, so the test builds
        // UploadService with that intent and starts it by hand.
        Screens.runUntil(() -> CreationFixture.startedUpload() != null);
        Robolectric.buildService(UploadService.class, CreationFixture.startedUpload()).create().startCommand(0, 1);
        // The wait ends once the create-post POST is recorded, and only then is the uploaded body
        // read.
        Screens.runUntil(() -> backend.last("POST /v2/flipagrams") != null);

        // The uploaded video's audio, between the frame markers, is the mixer's 16-bit stereo at
        // 44.1 kHz: the track's 2304 samples of 0x1000 at 11025 Hz are 9216 frames of it there.
        String video = backend.last("PUT /s3/videos/up-7").getBody().readString(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char and back. Removing every frame marker as text
        // therefore leaves exactly the remaining bytes, which are read as little-endian 16-bit
        // samples.
        ShortBuffer audio = ByteBuffer.wrap(video.replace(new String(ShadowEncoderInputSurface.FRAME, StandardCharsets.ISO_8859_1), "")
                .getBytes(StandardCharsets.ISO_8859_1)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Counts samples within 0x100 of the track's level of 0x1000. For example, 0x1050 counts
        // and 0x1200 does not.
        int atTrackLevel = 0;
        while (audio.hasRemaining()) {
            if (Math.abs(audio.get() - 0x1000) < 0x100) {
                atTrackLevel++;
            }
        }
        // 9216 frames times two channels is 18432 samples, and nine tenths of that is 16588 after
        // integer division.
        assertTrue(atTrackLevel > 2 * 9216 * 9 / 10);
    }

    @Test
    public void aSearchInTheMusicSheetOpenedASecondTimeAsksTheServerOnce() throws Exception {
        backend.on("GET /v2/music/categories", TestBackend.ok("{\"categories\":[{\"id\":\"c1\",\"name\":\"Happy\"}]}"));
        backend.on("GET /v2/music/categories/c1/tracks", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t1\",\"trackName\":\"Sunrise\"}]}"));
        // searchtop answers with one suggested query, and search answers with one track.
        backend.on("GET /v2/music/tracks/searchtop", TestBackend.ok("{\"queries\":[\"rain\"]}"));
        backend.on("GET /v2/music/tracks/search", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t2\",\"trackName\":\"Rain\"}]}"));
        CreationFixture.postWithAPhoto();
        PreviewActivity preview = CreationFixture.openPreview();

        preview.findViewById(R.id.preview_music_tool_container).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is closed with Back and opened again before typing, so the search count covers
        // a sheet on its second opening.
        preview.onBackPressed();
        ShadowLooper.idleMainLooper();
        preview.findViewById(R.id.preview_music_tool_container).performClick();
        ShadowLooper.idleMainLooper();
        EditText search = preview.findViewById(R.id.music_search);
        // Focus goes to the box before the text is set. Advancing the clock one second lets timed
        // work from the text change run.
        search.requestFocus();
        search.setText("rain");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int searches = 0;
        for (RecordedRequest request : backend.requests()) {
            // The "?" keeps the searchtop route out of the count, since its path also begins with
            // /v2/music/tracks/search.
            if (request.getPath().startsWith("/v2/music/tracks/search?")) {
                searches++;
            }
        }
        assertEquals(1, searches);
    }

    @Test
    public void theStartDraggedToOnTheWaveformIsPublishedOnTheMainThread() throws Exception {
        backend.on("GET /v2/music/categories", TestBackend.ok("{\"categories\":[{\"id\":\"c1\",\"name\":\"Happy\"}]}"));
        backend.on("GET /v2/music/categories/c1/tracks", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t1\",\"trackName\":\"Sunrise\","
                + "\"trackPreviewUrl\":\"" + Prefs.getPlatformBaseUrl() + "/tracks/sunrise.m4a\"},{\"trackId\":\"t2\",\"trackName\":\"Rain\"}]}"));
        backend.on("GET /tracks/sunrise.m4a", wav());
        CreationMelribex post = CreationFixture.postWithAPhoto();
        PreviewActivity preview = CreationFixture.openPreview();
        preview.findViewById(R.id.preview_music_tool_container).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = preview.findViewById(R.id.music_holder);
        View track = list.findContainingItemView(CreationFixture.findText(list, "Sunrise"));
        track.performClick();
        ShadowLooper.idleMainLooper();
        // Timed work (the waveform's debounce among it) runs on a thread of its own, as on a device.
        LooperClockScheduler.installWithComputationOn(Schedulers.from(renderThread));
        track.findViewById(R.id.use_track_button).performClick();
        Screens.runUntil(() -> CreationApi.getInstance().loadMelribex(post.getId()).hasAudio());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The music tool opens the waveform; a drag on it moves the track's start.
        preview.findViewById(R.id.preview_music_tool_container).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A one-slot array lets the lambda record which thread delivered the value.
        Thread[] publisher = new Thread[1];
        preview.waveformScrollView.scrollMillis.subscribe(millis -> publisher[0] = Thread.currentThread());
        HorizontalScrollView waveform = preview.findViewById(R.id.waveForm_horizontalScrollView);
        // Down, a scroll to x 100, then up. Both touches use the same coordinates, because
        // scrollTo makes the movement.
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waveform.scrollTo(100, 0);
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waits until any value arrives, on whichever thread it is delivered.
        Screens.runUntil(() -> publisher[0] != null);
        // The value must arrive on the main looper's thread even though timed work was moved to
        // renderThread.
        assertEquals(Looper.getMainLooper().getThread(), publisher[0]);
    }

    @Test
    public void categoriesMadeIntoSectionsTwiceListYourMusicAndEachOtherCategoryOnce() {
        // Two categories with ids only, passed in the same order to both calls.
        MusicCategory happy = new MusicCategory();
        MusicCategory calm = new MusicCategory();
        happy.setId("c1");
        calm.setId("c2");
        MusicApi musicApi = new MusicApi(app);
        // The first call's result is dropped and only the second is checked, so entries left over
        // from the first call would show as extra items.
        musicApi.loadCategory(Arrays.asList(happy, calm));
        List<MusicSection> sections = musicApi.loadCategory(Arrays.asList(happy, calm));
        // After the repeated call, sections 1 and 2 each hold one item.
        assertEquals(1, sections.get(1).items.size());
        assertEquals(1, sections.get(2).items.size());
    }

    /**
     * A short sound file that the waveform can read: 16-bit mono PCM WAV at 11025 Hz, two frames
     * of samples. Every byte is below 0x80, so it goes out unchanged as a text body.
     */
    private static String wav() {
        // 44 header bytes plus 4608 data bytes, which make 2304 samples of 16 bits.
        ByteBuffer wav = ByteBuffer.allocate(44 + 4608).order(ByteOrder.LITTLE_ENDIAN);
        // A RIFF WAV header: chunk size 36 plus the data size, a 16-byte fmt chunk with PCM format
        // 1, one channel, 11025 Hz, byte rate 22050 (11025 times 2 bytes), block align 2 and 16
        // bits, then a data chunk of 4608 bytes.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 4608).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(11025).putInt(22050).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(4608);
        while (wav.hasRemaining()) {
            // Every sample is set to 0x1000, the level the upload test looks for in the mixed
            // audio.
            wav.putShort((short) 0x1000);
        }
        // ISO-8859-1 keeps each byte as one char, so the body carries the bytes unchanged.
        return new String(wav.array(), StandardCharsets.ISO_8859_1);
    }
}
