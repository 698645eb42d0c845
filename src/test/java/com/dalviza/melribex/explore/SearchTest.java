/*
 * Tests the search screen: a typed query fans out to user, tag and music searches, each shown on
 * its own pager page. setUp serves one result for each of the three search routes. Most tests sign
 * in and open search through the Discover tab's toolbar; the logged-out test starts it straight
 * from a host. Results are read by switching the pager to a page and taking that page fragment's
 * result list.
 */
package com.dalviza.melribex.explore;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.metrics.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22: searching users, hashtags and music from the Discover tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        Discover.setUp();
        // The tag search reply maps a tag name to a count, which the tag page shows as "#annual".
        backend.on("GET /v2/users/autocomplete", TestBackend.ok("{\"users\":[" + Discover.userJson("202", "annie", "Annie Hall") + "]}"))
               .on("GET /v2/tags/search", TestBackend.ok("{\"result\":{\"annual\":12}}"))
               .on("GET /v2/music/tracks/search", TestBackend.ok("{\"tracks\":[{\"trackId\":\"t1\",\"trackName\":\"Anna Song\",\"artistName\":\"Band\"}]}"));
    }

    private SearchActivity searchFromDiscoverTab() {
        Discover.logIn();
        final MainActivity main = Discover.main(Tab.Explore);
        // performIdentifierAction returns true only if the search menu item handled the tap.
        assertTrue(main.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_search, 0));
        return Screens.started(main, SearchActivity.class);
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        // Gives the typed text time to go out as requests before the test checks them.
        Discover.waitMillis(300);
    }

    private static RecyclerView page(SearchActivity search, int position) {
        final ViewPager pager = search.findViewById(R.id.search_view_pager);
        // Switching without smooth scrolling, then settling, makes sure the page's fragment exists
        // before it is looked up.
        pager.setCurrentItem(position, false);
        Screens.settle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // page at a position is found by that tag.
        return search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.search_results);
    }

    @Test
    public void typedQuerySearchesUsersTagsAndMusicAndShowsEach() {
        final SearchActivity search = searchFromDiscoverTab();
        type(search, "#ann");

        // The leading "#" is stripped, so every search receives "ann".
        assertEquals("ann", Screens.query(backend.last("GET /v2/users/autocomplete"), "term"));
        assertEquals("ann", Screens.query(backend.last("GET /v2/tags/search"), "tag"));
        assertEquals("ann", Screens.query(backend.last("GET /v2/music/tracks/search"), "terms"));
        assertTrue(Discover.texts(page(search, 0)).containsAll(Arrays.asList("annie", "Annie Hall")));
        // The tag page shows only the tag, with a "#" in front.
        assertEquals(Arrays.asList("#annual"), Discover.texts(page(search, 1)));
        assertTrue(Discover.texts(page(search, 2)).containsAll(Arrays.asList("Anna Song", "Band")));

        Screens.row(page(search, 1), 0).performClick();
        Screens.settle();
        // Tapping the tag opens its hashtag screen titled with that tag.
        assertEquals("#annual", Screens.started(search, HashtagActivity.class).getTitle().toString());
    }

    @Test
    public void loneHashSearchesNothing() {
        final SearchActivity search = searchFromDiscoverTab();
        // Counts the requests made so far, so that typing can be shown to add none.
        final int before = backend.requests().size();
        type(search, "#");

        // A query that is only "#" sends no search at all.
        assertEquals(before, backend.requests().size());
    }

    @Test
    public void errorEnvelopeShowsTheErrorAndNoResults() {
        // Only the tag route fails; the user page checked below stays empty even though its own
        // route succeeds.
        backend.on("GET /v2/tags/search", TestBackend.error("TAGS_DOWN", "no tags"));
        final SearchActivity search = searchFromDiscoverTab();
        type(search, "ann");

        assertEquals(search.getString(R.string.fg_string_error_service), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(search, 0).getAdapter().getItemCount());
    }

    @Test
    public void followFromResultsSendsTheFollow() {
        // The follow reply marks the user as followed.
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok("{\"user\":" + Discover.userJson("202", "annie", "Annie Hall")
                .replace("\"outboundFollowStatus\":\"NONE\"", "\"outboundFollowStatus\":\"FOLLOWS\"") + "}"));
        final SearchActivity search = searchFromDiscoverTab();
        type(search, "ann");

        Screens.row(page(search, 0), 0).findViewById(R.id.followButton).performClick();
        Screens.settle();

        final RecordedRequest follow = backend.last("POST /v2/users/self/relationships/following");
        assertEquals("userId=202", follow.getBody().readUtf8());
    }

    @Test
    public void followWhileLoggedOutAsksToLogInAndSendsNothing() {
        // This test never signs in, so the device-token route is served instead.
        backend.on("POST /v2/devices", TestBackend.ok("{\"accessToken\":\"device-token\"}"));
        // Opened straight from a host, which skips the sign-in step in searchFromDiscoverTab.
        final SearchActivity search = Screens.started(searchHost(), SearchActivity.class);
        type(search, "ann");

        Screens.row(page(search, 0), 0).findViewById(R.id.followButton).performClick();
        Screens.settle();

        // Following while logged out must bring up the login dialog and send no follow.
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("Fg/BaseActivity") instanceof LoginDialogFragment);
        assertNull(backend.last("POST /v2/users/self/relationships/following"));
    }

    @Test
    public void eachPageAsksForItsOwnKindOfSearch() {
        final SearchActivity search = searchFromDiscoverTab();
        final EditText field = search.findViewById(R.id.search_text);

        // The music page and the user page must each set their own hint on the shared search
        // field.
        page(search, 2);
        assertEquals(search.getString(R.string.fg_string_hint_music_search), field.getHint().toString());
        page(search, 0);
        assertEquals(search.getString(R.string.fg_string_hint_user_search), field.getHint().toString());
    }

    private static android.app.Activity searchHost() {
        final android.app.Activity host = Screens.host();
        // Returns the host rather than the search screen, so callers pass it to Screens.started.
        SearchActivity.start(host);
        return host;
    }
}
