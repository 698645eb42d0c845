package com.dalviza.melribex.creation;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.melribex.CopyShareLinkActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.widget.MelribexShareHelper;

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

/** Sharing a post from its detail screen: the share sheet, copying the link, the shares request. */
@RunWith(RobolectricTestRunner.class)
public class SharePostTest {
    private static String postJson() {
        return "{\"id\":\"p5\",\"url\":\"http://melribex.com/f/p5\",\"status\":\"PUBLIC\","
                + "\"caption\":{\"text\":\"sunny day\"},\"createdBy\":{\"id\":\"101\",\"username\":\"maker\",\"name\":\"Maker\"},"
                + "\"originalVideo\":{\"url\":\"" + Prefs.getPlatformBaseUrl() + "/videos/p5.mp4\",\"width\":480,\"height\":480}}";
    }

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

    private static View itemOf(View view) {
        View item = view;
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    @Test
    public void copyingTheLinkFromTheShareSheetReportsTheShareAndFillsTheClipboard() throws Exception {
        backend.on("POST /v2/flipagrams/p5/shares", TestBackend.ok("{\"melribex\":" + postJson() + "}"));
        Melribex post = Json.getMapper().readValue(postJson(), Melribex.class);
        MelribexDetailActivity detail = CreationFixture.start(MelribexDetailActivity.class,
                MelribexDetailActivity.buildMelribexCreateIntent(app, post));
        ShadowLooper.idleMainLooper();

        new MelribexShareHelper(detail, "Share").setMelribex(post).showShareDialog(Optional.empty(), null);
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View copyLink = CreationFixture.findText(sheet.getWindow().getDecorView(), app.getString(R.string.fg_string_copy_share_link));
        assertNotNull(copyLink);
        itemOf(copyLink).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(backend.last("POST /v2/flipagrams/p5/shares").getBody().readUtf8().startsWith("network="));
        Intent copy = shadowOf(detail).getNextStartedActivity();
        assertEquals(CopyShareLinkActivity.class.getName(), copy.getComponent().getClassName());

        CopyShareLinkActivity copier = CreationFixture.start(CopyShareLinkActivity.class, copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://melribex.com/f/p5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.fg_string_copy_share_link_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(copier.isFinishing());
    }

    /** The download is checked; the copy is then transcoded with MediaCodec, the boundary here. */
    @Test
    public void saveToDeviceDownloadsThePostsVideo() throws Exception {
        backend.on("GET /videos/p5.mp4", "video bytes");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Melribex post = Json.getMapper().readValue(postJson(), Melribex.class);

        CreationFixture.start(MelribexSaveToDeviceActivity.class, MelribexSaveToDeviceActivity.createIntent(app, post));
        CreationFixture.runUntil(() -> backend.last("GET /videos/p5.mp4") != null);

        assertNotNull(backend.last("GET /videos/p5.mp4"));
    }
}
