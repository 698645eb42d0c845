/*
 * Runs the home tab's feed: a vertical pager whose items are full-screen detail views backed by a
 * PaginatedData of melribex rows. onCreate builds the data and API once per fragment instance, and
 * onCreateView binds the views and installs the inner FeedAdapter. onResume wires a
 * PaginatedDataViewCoordinator and a visibility stream, and both run until pause. onPause and
 * onSaveInstanceState record the id at the pager's current position in previousMelribexId, and the
 * next non-empty update in updateFeedVisibility scrolls back to that item. An empty feed shows a
 * panel whose buttons start video creation or friend following.
 */
package com.dalviza.melribex.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexLinearLayoutManager;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.cache.NetworkCacheService;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.AbstractFeedAdapter;
import com.dalviza.melribex.feed.FullScreenMelribexDetailView;
import com.dalviza.melribex.feed.FullScreenMelribexDetailViewListenersHelper;
import com.dalviza.melribex.metrics.events.ActionBarEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Lists;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.FeedRecyclerViewPager;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.BottomBarView;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Home tab feed shown as a full-screen vertical pager of flipagrams. It remembers the current
 * melribex's id across pause and recreation so the same item can be scrolled back into view.
 */
public class FeedFragment extends MainFragment {

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    @Bind(R.id.feed)
    FeedRecyclerViewPager feed;

    @Bind(R.id.feedLayout)
    View feedLayout;

    @Bind(R.id.emptyFeed)
    View emptyFeed;

    @Bind(android.R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.followYourFriendsButton)
    Button followYourFriends;

    @Bind(R.id.makeAVideoButton)
    Button makeVideoButton;

    @Bind(R.id.empty_feed_text)
    TextView emptyFeedText;

    /**
     * Id of the melribex to scroll back to. It is set in onPause and onSaveInstanceState, or
     * restored in onCreate, and cleared by updateFeedVisibility on the first non-empty update.
     */
    private String               previousMelribexId;
    private PaginatedData<Melribex>     feedData;
    /**
     * Shared by the coordinator's page fetchers, fetchMelribex and every detail view's listeners.
     */
    private MelribexApi         melribexApi;
    /**
     * Non-null only between onResume and onPause, so the null check in onResume prevents a second
     * coordinator from being subscribed.
     */
    private Subscription         feedSubscription;
    private AbstractFeedAdapter  feedAdapter;

    @Override
    public Optional<String> getPrimaryTabId() {
        return Optional.a(BottomBarView.Tab.Home.id);
    }

    @Override
    public Optional<String> getSecondaryTabId() {
        return Optional.a(BottomBarView.Tab.Home.id);
    }

    @Override
    public Optional<String> getPrimaryTitle() {
        // No titles here; onPrepareOptionsMenu sets an empty activity title instead.
        return Optional.empty();
    }

    @Override
    public Optional<String> getSecondaryTitle() {
        return Optional.empty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A missing or null saved value leaves previousMelribexId null, meaning no
            // scroll-back.
            previousMelribexId = savedInstanceState.getString(PREVIOUS_MELRIBEX_ID);
        }
        // feedData and melribexApi belong to the fragment instance, not the view, so they survive
        // view recreation.
        feedData = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.CONTENT_ADAPTER));
        melribexApi = new MelribexApi(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View                     view          = inflater.inflate(R.layout.fragment_feed, container, false);
        MelribexLinearLayoutManager layoutManager = new MelribexLinearLayoutManager(getActivity());

        // Must precede the lines below, which use the feed field that binding fills.
        ButterKnife.bind(this, view);

        layoutManager.b(LinearLayoutManager.VERTICAL);
        feed.setLayoutManager(layoutManager);
        feed.setSinglePageFling(true);
        feed.addOnPageChangedListener(this::onPageChanged);
        // The adapter must exist before onResume, which hands feedAdapter::setData to the
        // coordinator and watches the adapter's data changes.
        feedAdapter = new FeedAdapter(feed);
        feed.setAdapter(feedAdapter);
        return view;
    }

    /**
     * Every page change re-shows the bottom bar, undoing any hide done by updateChromeVisibility.
     * The page just left is marked changed, so bindMelribexView runs again for it; for example,
     * paging from 3 to 4 rebinds item 3.
     */
    final void onPageChanged(int from, int to) {
        getMainActivity().getBottomBar().show();
        feedAdapter.notifyItemChanged(from);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Guards calls that arrive before onCreateView has created the adapter.
        if (feedAdapter != null) {
            // Rebinding every item reruns bindMelribexView, which returns early if the activity is
            // finishing.
            feedAdapter.notifyDataSetChanged();
        }

        if (hidden) {
            // Playback stops when the tab is hidden; nothing here restarts it when the tab is
            // shown.
            OnlyOnePlayerPlayingHelper.stopAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops any playback before the feed is rewired.
        OnlyOnePlayerPlayingHelper.stopAll();

        if (feedSubscription == null) {
            // Connects feedData to the swipe layout and pager, with single-item, earlier-page and
            // later-page fetches going through melribexApi and results going into the adapter. The
            // subscription is kept so onPause can cancel it.
            feedSubscription = new PaginatedDataViewCoordinator<>(feedData)
                    .withSwipeRefreshLayout(swipeContainer)
                    .withRecyclerView(feed)

                    .withItemFetcher(this::fetchMelribex)

                    .withPreviousPageFetcher(melribexApi::fetchPageBefore)

                    .withNextPageFetcher(melribexApi::fetchPageAfter)

                    .withRefresher(melribexApi.getFeedRefresher())

                    .withDataHandler(feedAdapter::setData)

                    .subscribe();

            // Emits whenever the feed data, its loading state or the adapter changes.
            Observable.a(feedData.updates(), feedData.loadingChanges(),
                    RxRecyclerViewAdapter.dataChanges(feedAdapter))

                    // Whenever any of those events occur, show an empty message if the dataset
                    // is empty, a loading spinner if the feed is empty and loading, or
                    // the feed if it has content.
                    .d(Lambdas::toVoid)
                    .a(bindUntilEvent(FragmentEvent.PAUSE))
                    .a(AndroidSchedulers.mainThread())
                    .c(this::updateFeedVisibility);
        }
    }

    /**
     * Request one particular melribex from the Melribex API.
     *
     * @param melribexId The id of the melribex.
     *
     * @return An observable that emits the fetched melribex.
     */
    private Observable<Melribex> fetchMelribex(String melribexId) {
        // Passed through the fragment's bindToLifecycle transformer, so a pending single-item
        // fetch follows the fragment's lifecycle.
        return melribexApi.getMelribex(melribexId).a(bindToLifecycle());
    }

    /**
     * Picks exactly one of three views from feedData's state. No items while loading shows only
     * the spinner, no items while idle shows only the empty panel, and any items show only the
     * feed, even while more pages load. The argument is ignored; only the fact that an update
     * happened matters.
     */
    private void updateFeedVisibility(Object d) {
        if (feedData.isEmpty() && feedData.isLoading()) {
            emptyFeed.setVisibility(View.GONE);
            feedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (feedData.isEmpty()) {
            emptyFeed.setVisibility(View.VISIBLE);
            feedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            emptyFeed.setVisibility(View.GONE);
            feedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // Scroll-back waits until items exist, then clears previousMelribexId whether or not a
        // match was found, so later updates never jump the pager again.
        if (previousMelribexId != null && !feedData.isEmpty()) {

            // Pairs a matching item with its index; for example, a saved id found at index 7
            // scrolls the pager to position 7.
            final Optional<Pair<Integer, Melribex>> indexedElement = Lists.findWithIndex(
                    feedData.getItems(),
                    this::isPreviousMelribex
            );

            if (indexedElement.isPresent()) {
                final Integer position = indexedElement.get().first;
                feed.scrollToPosition(position);
            }

            previousMelribexId = null;
        }
    }

    /**
     * Called only while previousMelribexId is non-null.
     */
    private Boolean isPreviousMelribex(Melribex f) {
        // Compares from the item's side, so this relies on every loaded item having a non-null id.
        return f.getId().equals(previousMelribexId);
    }

    @OnClick(R.id.makeAVideoButton)
    public void createVideo() {
        // Starts a new creation, not one from a draft, tagged with the empty-feed entry point.
        new CreationFlowHelper(getContext(), null)
                .setFromDraft(false)
                .setEntryPoint(MelribexStartedEvent.EntryPoint.MakeVideoEmptyFeed)
                .start();
    }

    @OnClick(R.id.followYourFriendsButton)
    public void followYourFriends() {
        Activities.startActivity(this, FollowFriendsActivity.createIntent(
                                            getActivity(), false, "Home - Empty Feed"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // The filters reject a negative position and any position at or past feedData.size()
        // before the item is looked up, so the list get stays in range. For example, position 4
        // with 4 loaded items is rejected by isPositionLoaded.
        previousMelribexId = Optional.b(feed.getCurrentPosition())
            .filter(FeedFragment::isValidPosition)
            .filter(this::isPositionLoaded)
            .a(this::getMelribexAtPosition)
            .a(i -> i.getId())
            .c(null);

        // Cancelling here and nulling the field lets the next onResume build a fresh coordinator;
        // the visibility stream ends by itself through bindUntilEvent(PAUSE).
        if (feedSubscription != null) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
        }

        // While paused, players are released rather than only stopped.
        OnlyOnePlayerPlayingHelper.releaseAll();
    }

    static boolean isValidPosition(Integer position) {
        return position >= 0;
    }

    final boolean isPositionLoaded(Integer position) {
        return position < feedData.size();
    }

    final Melribex getMelribexAtPosition(Integer position) {
        return feedData.getItems().get(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting a null query on destroy detaches feedData, which onCreate created for this
        // instance, from its query.
        feedData.setQuery((SqlBrite.Query) null);
    }

    /**
     * Bundle key for previousMelribexId.
     */
    private static final String PREVIOUS_MELRIBEX_ID = "PREVIOUS_MELRIBEX_ID";

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each time the menu is prepared, the action bar is shown with no up arrow and an empty
        // title.
        getMainActivity().showActionBar();
        getMainActivity().setHomeAsUpEnabled(false);
        getMainActivity().setTitle("");

        // setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // the window to draw the status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(0x000000);
        }

        // On this tab, only find-friends and refresh are visible.
        Menus.setVisible(menu, R.id.menu_item_search, false);
        Menus.setVisible(menu, R.id.menu_item_find_friends, true);
        Menus.setVisible(menu, R.id.menu_item_refresh, true);
        Menus.setVisible(menu, R.id.menu_item_edit_profile, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_find_friends: {

                new ActionBarEvent().setActionAndLocation("FindFriends", "Home").log();

                // Users who have not finished the suggested-users step are sent there instead of
                // to follow-friends.
                if (Prefs.hasCompletedSuggestedUsers()) {
                    Activities.startActivity(this, FollowFriendsActivity.createIntent(
                                            getActivity(), false, "Home - Empty Feed"));
                } else {
                    Activities.startActivity(this, SuggestedUsersActivity.createIntent(
                                            getActivity(), false, true, false));
                }
                return true;
            }

            case R.id.menu_item_refresh: {
               new ActionBarEvent().setActionAndLocation("Refresh", "Home").log();
               feedData.refresh();
               // Returning true marks the item as handled, so it is not passed on to other
               // handlers.
               return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same lookup as onPause, using the index-named helpers with identical bounds checks.
        Optional<String> currentId = Optional.b(feed.getCurrentPosition())
            .filter(FeedFragment::isValidIndex)
            .filter(this::isIndexLoaded)
            .a(this::getMelribexForIndex)
            .a(i -> i.getId());

        // When the current position can't be resolved, the id recorded by onPause or restored in
        // onCreate is kept rather than overwritten.
        if (currentId.isPresent()) {
            previousMelribexId = currentId.get();
        }

        // May write null, which onCreate reads back as no scroll target.
        outState.putString(PREVIOUS_MELRIBEX_ID, previousMelribexId);
    }

    static boolean isValidIndex(Integer index) {
        return index >= 0;
    }

    final boolean isIndexLoaded(Integer index) {
        return index < feedData.size();
    }

    final Melribex getMelribexForIndex(Integer index) {
        return feedData.getItems().get(index);
    }

    @Override
    public void scrollToTop() {
        feed.smoothScrollToPosition(0);
    }

    /**
     * Inner class, so it uses the fragment's melribexApi and MainActivity.
     */
    class FeedAdapter extends AbstractFeedAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders always come from createMelribexView, so this cast holds.
            bindMelribexView((BasicViewHolder<View>) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
            return createMelribexView(p, viewType);
        }

        public FeedAdapter(FeedRecyclerViewPager parent) {
            super(parent);
        }

        public BasicViewHolder<View> createMelribexView(ViewGroup parent, int viewType) {
            // Create a melribex view and hook it up to the Melribex API
            FullScreenMelribexDetailView fdv = new FullScreenMelribexDetailView(getActivity());
            // Each new detail view's actions go through the fragment's shared melribexApi.
            FullScreenMelribexDetailViewListenersHelper.attach(fdv, melribexApi, getListenerContext());

            // A chrome visibility change in any detail view shows or hides the activity's bottom
            // bar to match.
            fdv.setOnChromeVisibilityChangedListener(this::updateChromeVisibility);
            return new BasicViewHolder<>(fdv);
        }

        @Override
        public void bindMelribexView(BasicViewHolder<View> holder, int position) {
            // Reads from the adapter's data, which the coordinator fills through setData.
            Melribex                      f  = (Melribex) data.getItems().get(position);
            FullScreenMelribexDetailView fd = (FullScreenMelribexDetailView) holder.getView();
            MainActivity                   mainActivity = getMainActivity();

            // If the activity is tearing down...
            if (mainActivity == null || mainActivity.isFinishing()) {
                // Skips everything below, including prefetch and precache, when there is no
                // activity or it is finishing.
                return;
            }

            // Reserves space the height of the bottom bar at the item's bottom.
            fd.setBottomMargin(Styles.getBottomBarHeight(FeedFragment.this.getContext()));
            // Chrome is forced visible only when setMelribex returns true.
            if (fd.setMelribex(f)) {
                fd.setChromeVisible(true, false);
            }

            // Both neighbours are prefetched; for example, binding 5 prefetches 6 and 4. At the
            // first item this passes -1, and at the last item it passes the item count, so
            // prefetch gets out-of-range positions.
            prefetch(position + 1);
            prefetch(position - 1);
            // getWidth is 0 when the view has not been laid out yet, so the precache width can be
            // 0.
            NetworkCacheService.precache(f, fd.getWidth());
        }

        private void updateChromeVisibility(FullScreenMelribexDetailView view) {
            if (view.isChromeVisible()) {
                // Mirrors the detail view's chrome state on the activity-wide bottom bar.
                getMainActivity().getBottomBar().show();
            } else {
                getMainActivity().getBottomBar().hide();
            }
        }


    }

}
