/*
 * Shows the home feed as a two-column staggered grid, filled by either the following feed or the
 * featured feed. onResume picks the feed and builds a paginated coordinator for it. The
 * coordinator loads pages through the API, stores them, and hands the shared PaginatedData to the
 * adapter. A merged stream of data, load and adapter changes decides whether the grid, the empty
 * view or neither is shown. onPause drops the subscription so that the next onResume rebuilds it,
 * and refresh relies on this. Scrolling reports impression positions and vertical deltas, and
 * tapping a tile opens its detail screen.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.metrics.HomeFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.Tab;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.jakewharton.rxrelay.PublishRelay;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class StaggeredFeedFragment extends MainFragment {
    private Subscription subscription;
    private PaginatedData<Melribex> flipagrams;
    private MelribexApi melribexApi;
    private FeedAdapter feedAdapter;

    /**
     * The creation flow is built with a null lifecycle provider and promptResume set to false, and
     * its entry point is tagged as the empty-feed button.
     */
    @OnClick(R.id.makeAVideoButton) public void createVideo() {
        CreationFlowHelper helper = new CreationFlowHelper(getContext(), (ActivityLifecycleProvider) null);
        helper.promptResume = false;
        helper.setEntryPoint(MelribexStartedEvent.EntryPoint.MakeVideoEmptyFeed)
            .launch();
    }

    @OnClick(R.id.followYourFriendsButton) public void followYourFriends() {
        Activities.startActivity(getActivity(), FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Home - Empty Feed"));
    }

    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    @Bind(R.id.feed)           RecyclerView feed;
    @Bind(R.id.feedLayout)     View feedLayout;
    @Bind(R.id.emptyFeed)      View emptyFeed;
    @Bind(R.id.followYourFriendsButton) Button followYourFriends;
    @Bind(R.id.makeAVideoButton) Button makeVideoButton;
    @Bind(R.id.empty_feed_text) TextView emptyFeedText;

    private String feedType;

    /**
     * The vertical scroll distance of each scroll step of the grid (positive while scrolling
     * down).
     */
    public final PublishRelay<Integer> scrollDeltas = PublishRelay.create();

    @Override
    public Optional<String> getTab() {
        return Optional.of(Tab.Home.metricsName);
    }

    @Override
    public Optional<String> getLocation() {
        Optional<String> feedName = getSubLocation();
        // get() cannot fail here, because getSubLocation returns a present value in both of its
        // cases.
        return Optional.of(Tab.Home.metricsName + " - " + feedName.get());
    }



    @Override
    public Optional<String> getSubLocation() {
        // This returns "Featured" when either the stored feedType or the current argument equals
        // the featured key, and "Following" otherwise. featuredMode is not consulted here.
        return MelribexFeedDao.featuredHomeFeedKey().equals(feedType) ||
               (getArguments() != null && MelribexFeedDao.featuredHomeFeedKey().equals(getArguments().getString("feedType")))
                ? Optional.of("Featured") : Optional.of("Following");
    }

    public Optional<String> getSubtitle() {
        return Optional.empty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A single PaginatedData instance is shared by the coordinator, the adapter and
        // updateEmptyState for the fragment's whole life. onDestroy is the only place that clears
        // it.
        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
        melribexApi = new MelribexApi(getActivity());

        if (getArguments() != null) {
            feedType = getArguments().getString("feedType");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staggered_feed, container, false);
        ButterKnife.bind(this, view);
        // The span count is 2, which matches the two-slot arrays passed to
        // findFirstVisibleItemPositions below and in reportImpressions.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        feed.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter();
        feed.setAdapter(feedAdapter);
        feed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each span reports its own first visible position, and the larger of the two is
                // recorded. For example, [6, 7] records 7.
                int[] ints = layoutManager.findFirstVisibleItemPositions(new int[2]);
                int position = Math.max(ints[0], ints[1]);
                HomeFeedGridImpressionMetricsHelper.getInstance().recordPosition(position);
                scrollDeltas.call(dy);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check makes repeated onResume calls build the pipeline only once. onPause and
        // refresh null the subscription so that the next call rebuilds it.
        if (subscription == null) {
            // Both shuffleFirstPage and featuredMode are read only here, so a change to either one
            // takes effect at the next rebuild.
            boolean shuffleFirstPage = ABTest.isShuffleFeedEnabled() || featuredMode;
            // The following feed is used unless the feedType argument names the featured feed or
            // featuredMode is on.
            if (!MelribexFeedDao.featuredHomeFeedKey().equals(feedType) && !featuredMode) {
                PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                    .bindSwipeRefreshWithEvents(swipeContainer)
                    .setCursorRequired(false)
                    .bindRecyclerView(feed)
                    .setPageLoader((nextPageId) -> fetchFollowedPage(nextPageId))
                    .setFirstPageAction(melribexApi::storeFollowingFirstPage)
                    .setPageAction(melribexApi::storeFollowingNextPage)
                    .setCacheQuery(melribexApi.followingFeedQuery())
                    .setLoadingListener(loaded -> { feedLoading = !loaded; updateEmptyState(loaded); });
                // This branch hands the data straight to the adapter. The featured branch goes
                // through onFeedLoaded, which does the same thing.
                coordinator.dataConsumer = feedAdapter::setData;
                subscription = coordinator.subscribe();
            } else {
                PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                    .setCursorRequired(false)
                    .bindSwipeRefreshWithEvents(swipeContainer)
                    .bindRecyclerView(feed)
                    .setPageLoader((nextPageId) -> fetchFeedPage(shuffleFirstPage, nextPageId))
                    .setFirstPageAction(melribexApi::storeFeaturedFirstPage)
                    .setPageAction(melribexApi::storeFeaturedNextPage)
                    .setCacheQuery(melribexApi.featuredFeedQuery())
                    .setLoadingListener(loaded -> { feedLoading = !loaded; updateEmptyState(loaded); });
                coordinator.dataConsumer = this::onFeedLoaded;
                subscription = coordinator.subscribe();
            }

            // Any of the three sources re-evaluates the empty state. Nulls are filtered out, only
            // the latest event is kept when the consumer falls behind, and the stream stops at
            // PAUSE so that a resume does not stack a second copy.
            Observable.merge(flipagrams.dataSubject, flipagrams.loadedSubject, RxRecyclerViewAdapter.dataChanges(feedAdapter))
                .filter(Lambdas::isNotNull)
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateEmptyState);
        }
    }

    private Observable<Page<List<Melribex>>> fetchFeedPage(boolean shuffleFirstPage, String nextPageId) {
        // bindToLifecycle ties each page request to the fragment's lifecycle. shuffleFirstPage
        // keeps the value it had when onResume built the coordinator.
        return melribexApi
            .getFeaturedFeed(nextPageId, shuffleFirstPage)
            .compose(bindToLifecycle());
    }

    private void onFeedLoaded(PaginatedData<Melribex> melribexPaginatedData) {
        feedAdapter.setData(melribexPaginatedData);
    }

    private Observable<Page<List<Melribex>>> fetchFollowedPage(String nextPageId) {
        return melribexApi
            .getFollowingFeed(nextPageId)
            .compose(bindToLifecycle());
    }

    /**
     * There are three cases. With no data and a load running, both the empty view and the grid are
     * hidden. With no data and no load running, only the empty view is shown. With any data, only
     * the grid is shown.
     */
    private void updateEmptyState(Object o) {
        if (flipagrams.hasNoData() && feedLoading) {
            emptyFeed.setVisibility(View.GONE);
            feedLayout.setVisibility(View.GONE);
        } else if (flipagrams.hasNoData()) {
            emptyFeed.setVisibility(View.VISIBLE);
            feedLayout.setVisibility(View.GONE);
        } else {
            emptyFeed.setVisibility(View.GONE);
            feedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void reportImpressions() {
        // feed is bound only after onCreateView and set to null on unbind. The cast relies on the
        // layout manager that onCreateView installs.
        if (feed != null) {
            StaggeredGridLayoutManager feedLayoutManager = (StaggeredGridLayoutManager) feed.getLayoutManager();
            int[] ints = feedLayoutManager.findFirstVisibleItemPositions(new int[2]);
            int position = Math.max(ints[0], ints[1]);
            HomeFeedGridImpressionMetricsHelper.getInstance().recordPosition(position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    /**
     * Brings the feed back to its first item and loads it anew, as a pull to refresh does.
     */
    public void refresh() {
        // Unsubscribing first clears the guard in onResume. If the fragment is not resumed, the
        // rebuild waits for the next real onResume.
        scrollToTop();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (isResumed()) {
            onResume();
        }
    }

    public void scrollToTop() {
        if (feed != null) {
            feed.smoothScrollToPosition(0);
        }
    }

    /**
     * Must be set before onResume builds the coordinator, or the choice of feed will not change
     * until the next rebuild.
     */
    private boolean featuredMode = false;

    /** Whether a page of the feed is being loaded. */
    private boolean feedLoading = false;
    /**
     * This switches the next pipeline build to the featured feed with a shuffled first page,
     * whatever the feedType argument says.
     */
    public void setFeaturedMode(boolean featuredMode) {
        this.featuredMode = featuredMode;
    }

    /**
     * Items are read from the PaginatedData passed to setData. There are zero items until the
     * first non-null update arrives.
     */
    class FeedAdapter extends RecyclerView.Adapter {
        private PaginatedData<Melribex> feedData;
        /**
         * true is the normal state. openMelribex sets it false so that exactly one setData call
         * is dropped.
         */
        private boolean applyNextUpdate = true;

        private FeedAdapter() {
            super();
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            bindItemView((BasicViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * The skip check runs before the null check, so a null update also uses up the skip. A
         * later null update keeps the previous data.
         */
        public void setData(PaginatedData<Melribex> flipagrams) {
            // The first update after opening a melribex is skipped once
            if (!applyNextUpdate) {
                applyNextUpdate = true;
                return;
            }

            // Every update refreshes the grid, also one with the same count as before: a reload
            // of 20 items may hold other items than the 20 shown.
            if (flipagrams == null) {
                return;
            }

            feedData = flipagrams;

            notifyDataSetChanged();
        }

        public BasicViewHolder<View> createItemView(ViewGroup parent, int viewType) {
            // Each new tile's click stream stays subscribed until the fragment is destroyed and is
            // delivered on the main thread.
            MelribexPreviewView melribexPreviewView = new MelribexPreviewView(getActivity());
            melribexPreviewView
                .melribexClicks
                .compose(StaggeredFeedFragment.this.<Melribex>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((melribex) -> {
                    openMelribex(melribex);
                });
            return new BasicViewHolder<View>(melribexPreviewView);
        }

        private void openMelribex(Melribex melribex) {
            // The flag is cleared before the detail screen starts, so the very next setData call
            // is dropped, whatever data it carries.
            applyNextUpdate = false;

            // The fragment is applied as the metrics provider before the impression event is sent
            // and the detail screen is launched.
            MetricsGlobals.applyProvider(StaggeredFeedFragment.this);
            HomeFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
            MelribexDetailActivity.launchMelribex(getContext(), melribex);

            MelribexClickEvent clickEvent = new MelribexClickEvent();
            clickEvent.melribexId = melribex.getId();
            clickEvent.extraParam = melribex.getRecommendationRequestId();
            clickEvent.send();
        }

        public void bindItemView(BasicViewHolder<View> holder, int position) {
            // Assumes setData has already supplied data, because RecyclerView asks for positions
            // only below getItemCount.
            Melribex melribex = feedData.data.get(position);
            MelribexPreviewView melribexPreviewView = (MelribexPreviewView) holder.view;
            melribexPreviewView.setMelribex(melribex);
        }

        @Override
        public int getItemCount() {
            return feedData != null ? feedData.size() : 0;
        }
    }
}
