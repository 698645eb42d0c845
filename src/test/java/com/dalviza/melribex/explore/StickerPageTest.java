/*
 * Tests the sticker feed screen and the sticker list API, with one direct check of archive
 * unzipping. setUp serves a device token and a two-post page for the sticker "party" that names a
 * prefab link. The screen tests sign in and open the screen through launch. The list test
 * subscribes to StickersApi directly, without any screen.
 */
package com.dalviza.melribex.explore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.api.creation.StickersApi;
import com.dalviza.melribex.creation.camera.EffectsSDK.FileUtils;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.sticker.StickerFeedActivity;
import com.dalviza.melribex.util.Json;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** J25: a sticker's page of posts, and the face stickers list the main screen prefetches. */
@RunWith(RobolectricTestRunner.class)
public class StickerPageTest {
    /**
     * The feed path is built from the sticker's name, so the sticker opened in open() must be
     * named "party".
     */
    private static final String FEED = "GET /v2/stickers/party/flipagrams/top";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        final String page = Discover.page("flipagrams", null, Discover.postJson("801"), Discover.postJson("802"));
        // Strips the page's closing brace and adds prefabUrl; the create test expects that link.
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token\"}"))
               .on(FEED, TestBackend.ok(page.substring(0, page.length() - 1) + ",\"prefabUrl\":\"melribex://create/prefab/sticker?name=party\"}"));
    }

    private static StickerFeedActivity open() throws IOException {
        final Sticker sticker = Json.getMapper().readValue("{\"name\":\"party\",\"position\":1}", Sticker.class);
        final Activity host = Screens.host();
        StickerFeedActivity.launch(host, sticker, "v9");
        return Screens.started(host, StickerFeedActivity.class);
    }

    @Test
    public void stickerPageShowsItsPostsAndCreatesWithItsPrefab() throws IOException {
        Discover.logIn();
        final StickerFeedActivity sticker = open();

        assertEquals("party", sticker.getTitle().toString());
        final RecyclerView grid = sticker.findViewById(R.id.feed);
        // The two posts served in setUp.
        assertEquals(2, posts(grid));
        final View first = Screens.row(grid, 0);
        assertEquals("caption 801", ((TextView) first.findViewById(R.id.melribex_title)).getText().toString());
        assertTrue("the post can't be seen", first.getGlobalVisibleRect(new Rect()));
        sticker.findViewById(R.id.btn_create_video).performClick();
        Screens.settle();
        final Intent prefab = Screens.startedIntent(sticker, PrefabActivity.class);
        assertEquals("melribex://create/prefab/sticker?name=party", prefab.getDataString());
    }

    /** Rows of the grid that are posts (not the load-more footer). */
    private static int posts(RecyclerView grid) {
        final RecyclerView.Adapter adapter = grid.getAdapter();
        final int rows = adapter.getItemCount();
        // Treats the last row as a footer only when its view type differs from row 0's. For
        // example, two posts plus a footer give 3 rows and differing types, so the result is 2.
        return rows > 0 && adapter.getItemViewType(rows - 1) != adapter.getItemViewType(0) ? rows - 1 : rows;
    }

    @Test
    public void faceStickersAreAskedForTheEffectEngineAndComeSortedByPosition() {
        // Stickers are served out of order, with positions 3, 1 and 2.
        backend.on("GET /v2/stickers", TestBackend.ok("{\"stickers\":[{\"name\":\"c\",\"position\":3},{\"name\":\"a\",\"position\":1},{\"name\":\"b\",\"position\":2}]}"));

        final List<String> names = new ArrayList<>();
        // Each emitted list replaces the names, so only the last list is checked.
        Observable.create(new StickersApi().stickersOnSubscribe()).subscribe(list -> {
            names.clear();
            for (Sticker s : list) {
                names.add(s.getName());
            }
        });
        // Lets the request and the emission complete before the assertions.
        Screens.settle();

        // The list must be asked for with the effect engine named and version 1.
        assertEquals("EFFECT_SDK", Screens.query(backend.last("GET /v2/stickers"), "engine"));
        assertEquals("1", Screens.query(backend.last("GET /v2/stickers"), "engineVersion"));
        // Stickers must come back sorted by position, whatever order the server used.
        assertEquals(java.util.Arrays.asList("a", "b", "c"), names);
    }

    /** A fetched sticker archive that is no zip fails to unzip, so the prefetch drops the sticker. */
    @Test
    public void aStickerArchiveThatIsNoZipFailsToUnzip() throws IOException {
        final File archive = File.createTempFile("sticker", ".zip");
        // Plain text bytes, not a zip archive.
        Files.write(archive.toPath(), "no zip".getBytes(StandardCharsets.US_ASCII));
        // Unzipping into a sibling path must throw rather than return quietly.
        assertThrows(RuntimeException.class, () -> FileUtils.unzipFile(archive, archive.getPath() + "-unzipped"));
    }

    /** A page that names no prefab leaves the create button hidden once its posts show. */
    @Test
    public void aStickerPageWithoutAPrefabKeepsTheCreateButtonHidden() throws IOException {
        // Overrides the setUp page with one that has no prefabUrl.
        backend.on(FEED, TestBackend.ok(Discover.page("flipagrams", null, Discover.postJson("801"))));
        Discover.logIn();
        final StickerFeedActivity sticker = open();

        assertEquals(1, posts(sticker.findViewById(R.id.feed)));
        // Without a prefab, the create button must stay GONE.
        assertEquals(View.GONE, sticker.findViewById(R.id.btn_create_video).getVisibility());
    }
}
