/*
 * Drives the track feed screen and the artist profile screens under Robolectric against a scripted
 * TestBackend, checking both what they show and which requests they send. Each test first
 * registers canned replies on the backend rule, then opens a screen through its launch or start
 * method from a host activity, then inspects views or the recorded requests. The track tests share
 * one feed route and a page builder that adds a creation deep link. The artist tests share an
 * opener for artist id a1.
 */
package com.dalviza.melribex.explore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.music.ArtistProfileActivity;
import com.dalviza.melribex.music.ArtistTracksActivity;
import com.dalviza.melribex.music.TrackFeedActivity;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J24: the track page (posts made with a song) and the artist pages (profile, top songs). */
@RunWith(RobolectricTestRunner.class)
public class MusicPagesTest {
    /**
     * Key that Discover.page files the post list under; both the track feed and the artist post
     * pages use it.
     */
    private static final String POSTS = "flipagrams";
    /**
     * Tests both register the track feed reply under this key and read the last recorded request
     * back from it, so the track id t1 here must match the one openTrack builds.
     */
    private static final String TRACK_FEED = "GET /v2/music/feed/t1/flipagrams/recent";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        // Every test in this class runs as a signed-in user.
        Discover.logIn();
    }

    private static TrackFeedActivity openTrack() throws IOException {
        // The track goes through the app's own JSON mapper, so it carries the id t1 that
        // TRACK_FEED expects.
        final MusicTrack track = Json.getMapper().readValue("{\"trackId\":\"t1\",\"trackName\":\"Anna Song\",\"artistName\":\"The Band\"}", MusicTrack.class);
        final Activity host = Screens.host();
        TrackFeedActivity.launch(host, track);
        // Returns the TrackFeedActivity that the host was asked to start, so tests can read its
        // views directly.
        return Screens.started(host, TrackFeedActivity.class);
    }

    /**
     * Builds a 200 reply with `posts` posts whose ids count up from 600, so row 0 always reads
     * "caption 600"; next is the cursor for the following page, or null for none. For example,
     * trackPage("c2", 12) gives ids 600 to 611 and cursor c2.
     */
    private static String trackPage(String next, int posts) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < posts; i++) {
            items.add(Discover.postJson(String.valueOf(600 + i)));
        }
        final String page = Discover.page(POSTS, next, items.toArray(new String[0]));
        // Drops the page's final character, which is assumed to be its closing brace, and splices
        // a deepLink field into the top-level object; the create-button test expects exactly this
        // link.
        return TestBackend.ok(page.substring(0, page.length() - 1) + ",\"deepLink\":\"melribex://create/prefab/music?trackId=t1\"}");
    }

    @Test
    public void trackPageShowsPostsWithTheSongAndCreatesWithIt() throws IOException {
        backend.on(TRACK_FEED, trackPage(null, 2));

        final TrackFeedActivity page = openTrack();

        assertEquals("Anna Song", page.getTitle().toString());
        // The footer row is subtracted so that only post rows are compared with the two posts
        // served.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.feed)).getAdapter().getItemCount() - loadMoreRows(page));
        final View first = Screens.row(page.findViewById(R.id.feed), 0);
        assertEquals("caption 600", ((TextView) first.findViewById(R.id.melribex_title)).getText().toString());
        // Checks that the row is actually laid out on screen, not only present in the adapter.
        assertTrue("the post can't be seen", first.getGlobalVisibleRect(new Rect()));
        page.findViewById(R.id.btn_create_video).performClick();
        // Lets the click's work finish before the started intent is read.
        Screens.settle();
        final Intent prefab = Screens.startedIntent(page, PrefabActivity.class);
        // The prefab screen must receive the feed's deepLink as its data.
        assertEquals("melribex://create/prefab/music?trackId=t1", prefab.getDataString());
    }

    @Test
    public void aPostTappedAgainAfterBackShowsOverThePage() throws IOException {
        backend.on(TRACK_FEED, trackPage(null, 2));
        final TrackFeedActivity page = openTrack();
        final RecyclerView grid = page.findViewById(R.id.feed);

        // Tapping post 0 twice checks that the detail view reopens after back. Tapping post 1 then
        // checks that it opens at the tapped position, not at the previous one.
        for (int post : new int[]{0, 0, 1}) {
            Screens.row(grid, post).findViewById(R.id.cover_image).performClick();
            Screens.settle();
            final RecyclerView pages = page.detailFragment.getView().findViewById(R.id.list);
            assertTrue("the post does not show over the page", pages.isShown());
            // The detail list must start at the tapped post's index.
            assertEquals(post, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
            page.onBackPressed();
            Screens.settle();
            // After back, the detail fragment must no longer be visible.
            assertFalse("the post still shows over the page", page.detailFragment.isVisible());
        }
    }

    /** Rows of the grid that are not posts (the load-more footer). */
    private static int loadMoreRows(TrackFeedActivity page) {
        final RecyclerView grid = page.findViewById(R.id.feed);
        // Counts the last row as a footer only when its view type differs from row 0's. An empty
        // adapter or uniform types give 0. For example, two posts plus a footer give a count of 3
        // and differing types, so the result is 1 and 3 - 1 = 2.
        return grid.getAdapter().getItemCount() > 0 && grid.getAdapter().getItemViewType(grid.getAdapter().getItemCount() - 1)
                != grid.getAdapter().getItemViewType(0) ? 1 : 0;
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageWithTheCursor() throws IOException {
        // Twelve posts with cursor c2, so reaching the end should fetch a second page.
        backend.on(TRACK_FEED, trackPage("c2", 12));
        final TrackFeedActivity page = openTrack();

        final RecyclerView grid = page.findViewById(R.id.feed);
        grid.scrollToPosition(11);
        // The extra 50-pixel scroll makes the list register a scroll at its end after the jump.
        grid.scrollBy(0, 50);
        Screens.settle();

        // The follow-up request must pass the first page's cursor as afterCursor.
        assertEquals("c2", Screens.query(backend.last(TRACK_FEED), "afterCursor"));
    }

    private static ArtistProfileActivity openArtist() {
        final Activity host = Screens.host();
        // Started with the name "Band", while the server reply says "The Band"; the title check
        // below proves the page shows the server's name.
        ArtistProfileActivity.start(host, "a1", "Band", null);
        return Screens.started(host, ArtistProfileActivity.class);
    }

    @Test
    public void artistPageShowsTheArtistAndTopSongsAndOpensAllSongs() {
        // Four replies: the profile with one track, one popular post, no trending posts, and two
        // trending tracks for the all-songs screen.
        backend.on("GET /v2/music/artists/a1", TestBackend.ok("{\"artist\":{\"id\":\"a1\",\"artistName\":\"The Band\",\"counts\":{\"likes\":1234}},"
                        + "\"tracks\":[{\"id\":\"tr1\",\"title\":\"Anna Song\",\"artistName\":\"The Band\"}]}"))
               .on("GET /v2/music/artists/a1/flipagrams/popular", TestBackend.ok(Discover.page(POSTS, null, Discover.postJson("701"))))
               .on("GET /v2/music/artists/a1/flipagrams/trending", TestBackend.ok(Discover.page(POSTS, null)))
               .on("GET /v2/music/artists/a1/tracks/trending", TestBackend.ok("{\"tracks\":[{\"id\":\"tr1\",\"title\":\"Anna Song\"},{\"id\":\"tr2\",\"title\":\"Bea Song\"}]}"));

        final ArtistProfileActivity artist = openArtist();

        assertEquals("The Band", ((CollapsingToolbarLayout) artist.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // 1234 likes must show with digit grouping as "1,234".
        assertEquals("1,234", ((TextView) artist.findViewById(R.id.likesCount)).getText().toString());
        final RecyclerView list = artist.findViewById(R.id.artistFeed);
        assertTrue(Discover.texts(list).contains("Anna Song"));

        Screens.row(list, 0).performClick();
        final ArtistTracksActivity songs = Screens.started(artist, ArtistTracksActivity.class);
        assertEquals("The Band", songs.getSupportActionBar().getTitle().toString());
        // The all-songs screen asks for up to 100 trending tracks.
        assertEquals("100", Screens.query(backend.last("GET /v2/music/artists/a1/tracks/trending"), "limit"));
        assertTrue(Discover.texts(songs.findViewById(R.id.trackFeed)).containsAll(java.util.Arrays.asList("Anna Song", "Bea Song")));
    }

    @Test
    public void unknownArtistSaysSoAndClosesThePage() {
        // A 404 with an error envelope stands for an artist the server does not know.
        backend.on("GET /v2/music/artists/a1", 404, TestBackend.error("NOT_FOUND", "no artist"));

        final ArtistProfileActivity artist = openArtist();

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(artist.getString(R.string.fg_string_artist_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog must close the artist page.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(artist.isFinishing());
    }

    @Test
    public void artistPageLoadsTheArtistsPicture() throws InterruptedException {
        // The avatar URL points at the platform base URL, so fetching the picture shows up as a
        // recorded backend request.
        backend.on("GET /v2/music/artists/a1", TestBackend.ok("{\"artist\":{\"id\":\"a1\",\"artistName\":\"The Band\",\"counts\":{\"likes\":1},"
                        + "\"originalAvatarUrl\":\"" + Prefs.getPlatformBaseUrl() + "/media/a1.png\"},\"tracks\":[]}"));

        openArtist();
        // The picture loads asynchronously, so the test waits for its request. The assertion after
        // this fails if the wait ends without it.
        Screens.runUntil(() -> backend.last("GET /media/a1.png") != null);

        assertTrue("the artist's picture was never asked for", backend.last("GET /media/a1.png") != null);
    }
}
