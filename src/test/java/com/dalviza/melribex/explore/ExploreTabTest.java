/*
 * Tests the main screen's Discover tab against a scripted backend: each test registers canned
 * answers, opens the main screen on the Explore tab through Discover.main, then checks the visible
 * texts of the list or the activity a tap started. Before each test the trending-tags request is
 * answered with one tag, so a tag row can appear ahead of the explore rows that each test supplies
 * through GET /v2/explore, including a failed load later recovered by a refresh.
 */
package com.dalviza.melribex.explore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** J9: the Discover tab of the main screen (native rows; the React Native variant needs its JS bundle). */
@RunWith(RobolectricTestRunner.class)
public class ExploreTabTest {
    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        Discover.logIn();
        // The single trending tag "sunset" becomes the "#sunset" row that leads the expected texts
        // in the tests where the explore load succeeds.
        backend.on("GET /v2/tags/trending", TestBackend.ok("{\"result\":[{\"tag\":\"sunset\",\"count\":12}]}"));
    }

    @Test
    public void discoverTabShowsTrendingTagsThenChallengesAndOpensATag() {
        backend.on("GET /v2/explore", TestBackend.ok("{\"rows\":[{\"id\":\"r1\",\"type\":\"CHALLENGE\",\"title\":\"dance\","
                + "\"extra\":{\"count\":3},\"entities\":[]}]}"));

        final MainActivity main = Discover.main(Tab.Explore);

        // The trending request must carry the query parameter version=2.
        assertEquals("2", Screens.query(backend.last("GET /v2/tags/trending"), "version"));
        final RecyclerView list = main.findViewById(R.id.list);
        // Expected order is the trending tag, then the challenge row's title, then its extra.count
        // of 3 formatted with the row-count string.
        assertEquals(Arrays.asList("#sunset", "dance", main.getString(R.string.fg_string_explore_row_items_count, 3)),
                Discover.texts(list));

        // Row 0 is the trending tag row, so tapping it opens the hashtag page titled "#sunset".
        Screens.row(list, 0).performClick();
        Screens.settle();
        assertEquals("#sunset", Screens.started(main, HashtagActivity.class).getTitle().toString());
    }

    @Test
    public void bannerTapOpensItsLink() {
        backend.on("GET /v2/explore", TestBackend.ok("{\"rows\":[{\"id\":\"r1\",\"type\":\"BANNER\",\"entities\":["
                + "{\"id\":\"e1\",\"type\":\"TILE\",\"title\":\"Summer\",\"deepLink\":\"melribex://hashtag/summer\",\"imageAssets\":[]}]}]}"));

        final MainActivity main = Discover.main(Tab.Explore);
        // The banner is at index 1 because the trending tag row holds index 0.
        final View banner = Screens.row(main.findViewById(R.id.list), 1);
        final View poster = banner.findViewById(R.id.poster);
        assertNotNull(poster);
        poster.performClick();
        Screens.settle();

        assertEquals("#summer", Screens.started(main, HashtagActivity.class).getTitle().toString());
    }

    @Test
    public void failedLoadStopsTheSpinnerAndShowsNoRows() {
        backend.on("GET /v2/explore", 500, TestBackend.error("SERVER", "down"));

        final MainActivity main = Discover.main(Tab.Explore);

        final RecyclerView list = main.findViewById(R.id.list);
        // The trending request succeeded, yet the adapter holds nothing, so a failed explore load
        // leaves the whole list empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void aPullAfterAFailedLoadShowsTheRows() throws Exception {
        backend.on("GET /v2/explore", 500, TestBackend.error("SERVER", "down"));
        final MainActivity main = Discover.main(Tab.Explore);
        final RecyclerView list = main.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());

        backend.on("GET /v2/explore", TestBackend.ok("{\"rows\":[{\"id\":\"r1\",\"type\":\"CHALLENGE\",\"title\":\"dance\","
                + "\"extra\":{\"count\":3},\"entities\":[]}]}"));
        Discover.waitMillis(1500);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling
        // its onRefresh directly runs the same reload a pull gesture triggers.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        Screens.settle();

        // After the refresh the list shows the same texts as a first load that succeeded.
        assertEquals(Arrays.asList("#sunset", "dance", main.getString(R.string.fg_string_explore_row_items_count, 3)),
                Discover.texts(list));
    }
}
