package com.dalviza.melribex.explore;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.channel.ChannelActivity;
import com.dalviza.melribex.prefab.PrefabActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J26: a channel page with its featured and trending posts. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {
    private static final String POSTS = "flipagrams";
    /** The channel's header and its featured/trending tabs come before the posts. */
    private static final int HEADER_ROWS = 2;

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        Discover.logIn();
        backend.on("GET /v2/channels/7/featured", TestBackend.ok(Discover.page(POSTS, null, Discover.postJson("901"), Discover.postJson("902"))))
               .on("GET /v2/channels/7/trending", TestBackend.ok(Discover.page(POSTS, null, Discover.postJson("903"))));
    }

    private ChannelActivity open(String channelJson) {
        backend.on("GET /v2/channels/7", TestBackend.ok("{\"channel\":" + channelJson + "}"));
        final Activity host = Screens.host();
        ChannelActivity.start(host, 7);
        return Screens.started(host, ChannelActivity.class);
    }

    @Test
    public void channelPageShowsFeaturedPostsAndSwitchesToTrending() {
        final ChannelActivity channel = open("{\"id\":\"7\",\"name\":\"Dance\",\"description\":\"Moves\",\"slug\":\"dance\"}");

        assertEquals("Dance", channel.getTitle().toString());
        final RecyclerView feed = channel.findViewById(R.id.feed);
        assertEquals(HEADER_ROWS + 2, feed.getAdapter().getItemCount());

        final TabLayout tabs = Screens.row(feed, 1).findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        Screens.settle();
        assertEquals(HEADER_ROWS + 1, feed.getAdapter().getItemCount());
    }

    @Test
    public void createNowWithoutAChannelLinkOpensThePrefabOfItsSlug() {
        final ChannelActivity channel = open("{\"id\":\"7\",\"name\":\"Dance\",\"slug\":\"dance moves\",\"deepLinkUrl\":\"\"}");

        Screens.row(channel.findViewById(R.id.feed), 0).findViewById(R.id.create_now).performClick();
        Screens.settle();

        assertEquals("melribex://create/prefab/dance%20moves", Screens.startedIntent(channel, PrefabActivity.class).getDataString());
    }

    @Test
    public void scrollingToTheEndAsksForTheNextFeaturedPageWithTheCursor() {
        final String[] posts = new String[15];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = Discover.postJson(String.valueOf(910 + i));
        }
        backend.on("GET /v2/channels/7/featured", TestBackend.ok(Discover.page(POSTS, "c2", posts)));
        final ChannelActivity channel = open("{\"id\":\"7\",\"name\":\"Dance\"}");

        final RecyclerView feed = channel.findViewById(R.id.feed);
        feed.scrollBy(0, 10000);
        Screens.settle();

        assertEquals("c2", Screens.query(backend.last("GET /v2/channels/7/featured"), "afterCursor"));
    }
}
