package com.dalviza.melribex.creation;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.host.ShadowS3Client;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.creation.finalize.FinalizationServiceConstants;
import com.dalviza.melribex.creation.finalize.UploadService;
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
import org.robolectric.annotation.Config;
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

/** The upload of a rendered post: upload credentials, the video to S3, then the post saved on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amazonaws.services.s3", shadows = ShadowS3Client.class)
public class UploadPostTest implements FinalizationServiceConstants {
    private static final String CREDENTIALS = "{\"bucketName\":\"videos\",\"uploadId\":\"up-7\",\"uploadUrl\":\"\","
            + "\"uploadCredentials\":{\"accessKey\":\"ak\",\"secretAccessKey\":\"sk\",\"sessionToken\":\"st\"}}";

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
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
        IntentFilter filter = new IntentFilter(finishedAction);
        filter.addAction(errorAction);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        CreationFixture.tearDown();
    }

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
        UploadService.startUpload(app, post.getId());
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uploadSendsTheVideoToS3AndSavesThePost() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", TestBackend.ok("{\"melribex\":{\"id\":\"p9\",\"status\":\"PUBLIC\"}}"));
        CreationMelribex post = renderedPost();

        upload(post);

        assertTrue(backend.last("GET /v2/vfs/upload-credentials").getPath().endsWith("?fileName=render.mp4"));
        assertEquals("video bytes", backend.last("PUT /s3/videos/up-7").getBody().readUtf8());
        JsonNode saved = Json.getMapper().readTree(backend.last("POST /v2/flipagrams").getBody().readUtf8());
        assertEquals("up-7", saved.get("videoUploadId").asText());
        assertEquals("sunny day", saved.get("caption").asText());
        assertEquals("PUBLIC", saved.get("status").asText());
        assertEquals("PHOTO", saved.get("moments").get(0).get("type").asText());

        Intent finished = broadcasts.get(broadcasts.size() - 1);
        assertEquals(finishedAction, finished.getAction());
        assertEquals("p9", ((Melribex) finished.getParcelableExtra(melribexExtra)).getId());
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        assertEquals("p9", stored.getCloudId());
        assertFalse(stored.isUploading());
        assertFalse(stored.isUploadFailed());
    }

    @Test
    public void aRefusedSaveIsReportedAsAnUploadErrorAndTheDraftStays() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", TestBackend.ok(CREDENTIALS));
        backend.on("PUT /s3/videos/up-7", "");
        backend.on("POST /v2/flipagrams", 500, TestBackend.error("SERVER_ERROR", "down"));
        CreationMelribex post = renderedPost();

        upload(post);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        assertEquals(4, count("POST /v2/flipagrams"));
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(errorAction, error.getAction());
        assertEquals(post.getId(), error.getStringExtra(melribexIdExtra));
        assertEquals(3, error.getIntExtra(stepExtra, -1));
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        assertEquals(post.getId(), stored.getId());
        assertNull(stored.getCloudId());
    }

    @Test
    public void withoutCredentialsNothingGoesToS3() throws Exception {
        backend.on("GET /v2/vfs/upload-credentials", 403, TestBackend.error("FORBIDDEN", "no"));
        CreationMelribex post = renderedPost();

        upload(post);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);

        assertEquals(7, count("GET /v2/vfs/upload-credentials"));
        assertNull(backend.last("PUT /s3/videos/up-7"));
        assertNull(backend.last("POST /v2/flipagrams"));
        assertEquals(errorAction, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    private int count(String methodAndPath) {
        int n = 0;
        for (RecordedRequest request : backend.requests()) {
            if ((request.getMethod() + " " + request.getPath().split("\\?")[0]).equals(methodAndPath)) {
                n++;
            }
        }
        return n;
    }
}
