/*
 * Robolectric tests of the logged-in home screen. Each test sets TestBackend routes, starts
 * MainActivity and finds the Following page (index 0) or the For you page (index 1) inside the
 * home ViewPager. It then lays out that page's grid at phone size and compares cell captions and
 * stored feed rows with what the backend served. setUp logs in as ME before each test, because the
 * feeds and storedIds need a user. The helpers chain as launchMain, page, grid and shownIds, and
 * pull fires the refresh listener through reflection.
 */
package com.dalviza.melribex.feed;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.home.LoggedInDualFeedFragment;
import com.dalviza.melribex.home.StaggeredFeedFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalviza.melribex.TestBackend.ok;
import static com.dalviza.melribex.feed.FeedFixtures.OTHER;
import static com.dalviza.melribex.feed.FeedFixtures.pageJson;
import static com.dalviza.melribex.feed.FeedFixtures.postJson;
import static com.dalviza.melribex.feed.FeedFixtures.storedIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J8: the logged-in Home tab, its Following and For you feeds, their paging and their cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Route keys are an HTTP method plus a path. A paged request adds "?afterCursor=" and the
     * cursor to this key.
     */
    private static final String FOR_YOU = "GET /v2/flipagrams/recommended";
    private static final String FOLLOWING = "GET /v2/users/self/feed";

    /**
     * A fresh backend per test, so routes and recorded requests do not carry over.
     */
    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        // The feed requests and the stored feeds are tied to the logged-in user, so logging in
        // comes before any launch.
        FeedFixtures.logIn();
    }

    private MainActivity startMain() {
        return launchMain().get();
    }

    private ActivityController<MainActivity> launchMain() {
        Intent intent = new MainActivity.Starter(RuntimeEnvironment.getApplication()).intent;
        // setup() drives the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work posted during launch, so both first-page responses are handled before the
        // test looks.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static StaggeredFeedFragment page(MainActivity main, int index) {
        // The home fragment is found by its container id, and the pages are found among its child
        // fragments.
        LoggedInDualFeedFragment home = (LoggedInDualFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.feedFragment);
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            // instantiateItem returns the fragment the adapter holds for that index. It is matched
            // by identity against the StaggeredFeedFragment children only.
            if (child instanceof StaggeredFeedFragment && pager.getAdapter().instantiateItem(pager, index) == child) {
                return (StaggeredFeedFragment) child;
            }
        }
        // Fails the test if no child fragment matches the index.
        throw new AssertionError("no page " + index);
    }

    private static RecyclerView grid(StaggeredFeedFragment page) {
        RecyclerView grid = page.getView().findViewById(R.id.feed);
        // Exact 1080x1920 specs give the grid a size, so it binds view holders for the positions
        // that fit on screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Runs work posted by the layout; the next-page request in the paging test is seen only
        // after this step.
        ShadowLooper.idleMainLooper();
        return grid;
    }

    /** The captions of the cells, which the tests make equal to the post ids. */
    private static List<String> shownIds(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // A position with no bound holder gives null instead of failing, so a cell that was
            // not laid out shows up as a mismatch in the list comparison.
            ids.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.melribex_title)).getText().toString());
        }
        return ids;
    }

    @Test
    public void forYouFeedShowsPostsAndOpensOneInTheDetailView() {
        // The captions equal the ids, so shownIds can be compared straight with the post ids.
        backend.on(FOR_YOU, ok(pageJson(null, postJson("p1", OTHER, "p1"), postJson("p2", OTHER, "p2"))));
        backend.on(FOLLOWING, ok(pageJson(null)));

        MainActivity main = startMain();

        // Index 1 is the For you page.
        RecyclerView grid = grid(page(main, 1));
        assertEquals(Arrays.asList("p1", "p2"), shownIds(grid));
        // Position 1 holds p2, whose creator OTHER is shown as "other name".
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("other name", ((TextView) cell.findViewById(R.id.user_name)).getText().toString());

        cell.findViewById(R.id.cover_image).performClick();
        // The click starts the detail activity through posted work, so the looper is idled before
        // reading the next started intent.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MelribexDetailActivity.class.getName(), next.getComponent().getClassName());
        // The opened post travels as a Parcelable extra under this key.
        Melribex opened = next.getParcelableExtra("com.dalviza.melribex.extra.MELRIBEX");
        assertEquals("p2", opened.getId());
    }

    @Test
    public void aPostOpenedFromTheForYouFeedKeepsTheRecommendationItCameWith() {
        // replace changes every occurrence of the pattern, so the nested createdBy object gets the
        // recommendationRequestId field too.
        backend.on(FOR_YOU, ok(pageJson(null, postJson("p1", OTHER, "p1").replace("{\"id\":", "{\"recommendationRequestId\":\"rec-1\",\"id\":"))));
        backend.on(FOLLOWING, ok(pageJson(null)));

        MainActivity main = startMain();
        grid(page(main, 1)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover_image).performClick();
        ShadowLooper.idleMainLooper();

        Melribex opened = shadowOf(main).getNextStartedActivity().getParcelableExtra("com.dalviza.melribex.extra.MELRIBEX");
        // The recommendation id must survive parceling into the detail intent.
        assertEquals("rec-1", opened.getRecommendationRequestId());
    }

    @Test
    public void emptyFollowingFeedOffersToFollowFriends() {
        backend.on(FOR_YOU, ok(pageJson(null, postJson("p1", OTHER, "p1"))));
        backend.on(FOLLOWING, ok(pageJson(null)));

        MainActivity main = startMain();
        // Index 0 is the Following page, which the backend serves empty.
        View following = page(main, 0).getView();

        assertEquals(View.VISIBLE, following.findViewById(R.id.emptyFeed).getVisibility());
        // The empty view replaces the feed layout rather than showing on top of it.
        assertEquals(View.GONE, following.findViewById(R.id.feedLayout).getVisibility());
        following.findViewById(R.id.followYourFriendsButton).performClick();
        assertEquals(FollowFriendsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyForYouFeedSaysSoWhenNothingIsStoredEither() {
        // An empty page with a default ApiCursor is stored first, so the cache and the server are
        // both empty.
        new MelribexApi(RuntimeEnvironment.getApplication()).storeFeaturedFirstPage(new Page<>(new ApiCursor(), new ArrayList<>()));
        backend.on(FOR_YOU, ok(pageJson(null)));
        backend.on(FOLLOWING, ok(pageJson(null)));

        MainActivity main = startMain();
        View forYou = page(main, 1).getView();

        assertEquals(View.VISIBLE, forYou.findViewById(R.id.emptyFeed).getVisibility());
        assertEquals(View.GONE, forYou.findViewById(R.id.feedLayout).getVisibility());
    }

    @Test
    public void emptyPagesStillSaySoAfterAPullAndAnotherScreen() throws Exception {
        backend.on(FOR_YOU, ok(pageJson(null)));
        backend.on(FOLLOWING, ok(pageJson(null)));
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        // Checks both pages, Following then For you.
        for (int index = 0; index < 2; index++) {
            pull(page(main, index).getView().findViewById(R.id.swipeContainer));
            assertEquals(View.VISIBLE, page(main, index).getView().findViewById(R.id.emptyFeed).getVisibility());
        }

        // Search opens over Home, then Back.
        controller.pause().stop().restart().start().resume();
        // Runs the work posted by the pause, stop, restart, start and resume sequence before
        // checking the Following page again.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, page(main, 0).getView().findViewById(R.id.emptyFeed).getVisibility());
    }

    @Test
    public void reachingTheEndAsksForTheNextPageWithTheCursorAndAppendsIt() {
        backend.on(FOLLOWING, ok(pageJson(null)));
        // The first page's cursor "c2" becomes the afterCursor of the second request. That page
        // has a null cursor, so paging stops after p3.
        backend.on(FOR_YOU + "?afterCursor=c2", ok(pageJson(null, postJson("p3", OTHER, "p3"))));
        backend.on(FOR_YOU, ok(pageJson("c2", postJson("p1", OTHER, "p1"), postJson("p2", OTHER, "p2"))));

        MainActivity main = startMain();
        RecyclerView grid = grid(page(main, 1));

        assertNotNull(backend.last(FOR_YOU + "?afterCursor=c2"));
        // "fg.featuredHomeFeed" is the For you store; the appended page is stored after the first
        // in order.
        assertEquals(Arrays.asList("p1", "p2", "p3"), storedIds("fg.featuredHomeFeed"));
        assertEquals(Arrays.asList("p1", "p2", "p3"), shownIds(grid));
    }

    @Test
    public void freshFirstPageReplacesTheStoredFeed() {
        MelribexApi api = new MelribexApi(RuntimeEnvironment.getApplication());
        // Seeds the Following store with old1 and old2 so the test can show that a fresh first
        // page discards them.
        api.storeFollowingFirstPage(new Page<>(new ApiCursor(),
                Arrays.asList(FeedFixtures.post("old1", OTHER, "old1"), FeedFixtures.post("old2", OTHER, "old2"))));
        backend.on(FOR_YOU, ok(pageJson(null)));
        backend.on(FOLLOWING, ok(pageJson(null, postJson("new", OTHER, "new"))));

        MainActivity main = startMain();

        // Neither old post remains in the store, even though the new page holds fewer posts than
        // the cached one.
        assertEquals(Arrays.asList("new"), storedIds("fg.homeFeed"));
        assertEquals(Arrays.asList("new"), shownIds(grid(page(main, 0))));
    }

    @Test
    public void pullingHomeReloadsItWithoutThePostsTheServerNoLongerSends() throws Exception {
        backend.on(FOR_YOU, ok(pageJson(null)));
        backend.on(FOLLOWING, ok(pageJson(null, postJson("p1", OTHER, "p1"), postJson("p2", OTHER, "p2"))));
        MainActivity main = startMain();
        // The same fragment is kept across pulls, so each reload is checked on the page the user
        // sees.
        StaggeredFeedFragment following = page(main, 0);
        assertEquals(Arrays.asList("p1", "p2"), shownIds(grid(following)));

        // p1's author is blocked: the server leaves their posts out from now on.
        backend.on(FOLLOWING, ok(pageJson(null, postJson("p2", OTHER, "p2"))));
        // Routes are set before the pull, so the reload gets the reduced page.
        pull(following.getView().findViewById(R.id.swipeContainer));

        assertEquals(Arrays.asList("p2"), storedIds("fg.homeFeed"));
        assertEquals(Arrays.asList("p2"), shownIds(grid(following)));

        // A reload with as many posts as before, but other ones, shows the new ones.
        backend.on(FOLLOWING, ok(pageJson(null, postJson("p3", OTHER, "p3"))));
        // A reload of the same size but with another post must still replace the one shown.
        pull(following.getView().findViewById(R.id.swipeContainer));
        assertEquals(Arrays.asList("p3"), storedIds("fg.homeFeed"));
        assertEquals(Arrays.asList("p3"), shownIds(grid(following)));
    }

    /** The pull gesture's end: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh without simulating touches, and throws
        // NoSuchFieldException if the field has another name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The reload's request and its response handling are posted, so the looper is idled before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failedRequestKeepsShowingTheStoredFeed() {
        MelribexApi api = new MelribexApi(RuntimeEnvironment.getApplication());
        // The For you cache holds a single post, "cached", before launch.
        api.storeFeaturedFirstPage(new Page<>(new ApiCursor(), Arrays.asList(FeedFixtures.post("cached", OTHER, "cached"))));
        backend.on(FOLLOWING, ok(pageJson(null)));
        // The For you request answers 500 with an error body.
        backend.on(FOR_YOU, 500, TestBackend.error("SERVER_ERROR", "down"));

        MainActivity main = startMain();

        // The request was made, yet both the store and the grid still hold the cached post.
        assertNotNull(backend.last(FOR_YOU));
        assertEquals(Arrays.asList("cached"), storedIds("fg.featuredHomeFeed"));
        assertEquals(Arrays.asList("cached"), shownIds(grid(page(main, 1))));
    }
}
