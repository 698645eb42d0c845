/*
 * Shows one home feed, Following or For You, in a two-column staggered grid, and keeps the grid,
 * loading indicator, error view and empty view in step with the data and two flags. Each onResume
 * builds a PaginatedDataViewCoordinator over the shared flipagrams data and hands the posts it
 * delivers to FeedAdapter. onPause unsubscribes it, so the next resume starts a new one.
 * feedLoading and loadFailed are set by the loading listener, onFeedError, retry and the For You
 * page consumer, and updateEmptyState reads them with the data. FeedAdapter puts an optional
 * promotion first and opens tapped posts and promotions.
 */
package com.dalviza.melribex.home;

import android.net.Uri;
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
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.melribex.Promotion;
import com.dalviza.melribex.cache.NetworkCacheService;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.HomeFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.metrics.events.melribex.PromotionSeenEvent;
import com.dalviza.melribex.metrics.events.melribex.PromotionTappedEvent;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One home feed (Following or For You, chosen by the "feedType" argument) in a two-column
 * staggered grid, with pull to refresh, a loading indicator, an error view with a retry button and
 * an empty view. The For You feed can show a promotion in its first cell.
 */
public class StaggeredFeedFragmentV3 extends MainFragment {

    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    @Bind(R.id.feed)           RecyclerView feed;
    @Bind(R.id.feedLayout)     View feedLayout;
    @Bind(R.id.emptyFeed)      View emptyFeed;
    @Bind(R.id.followYourFriendsButton) Button followYourFriends;
    @Bind(R.id.makeAVideoButton) Button makeVideoButton;
    @Bind(R.id.empty_feed_text) TextView emptyFeedText;
    @Bind(R.id.loading_progress) View loadingProgress;
    @Bind(R.id.errorLayout)    View errorLayout;
    @Bind(R.id.refreshBtn)     View refreshBtn;

    /**
     * Non-null while a coordinator runs. onResume builds a new one only when this is null, so
     * onPause and resetFeed must clear it to allow a reload.
     */
    private Subscription subscription;
    /**
     * Created in onCreate, not onCreateView, so loaded data outlives a rebuilt view. Its
     * dataSubject drives precaching and, with loadedSubject, the empty state.
     */
    private PaginatedData<Melribex> flipagrams;
    private MelribexApi melribexApi;
    private FeedAdapter feedAdapter;
    /**
     * Copied from the "feedType" argument in onCreate. Only a value equal to
     * MelribexFeedDao.featuredHomeFeedKey() selects For You; any other value, null included, means
     * Following.
     */
    private String feedType;

    /** Whether a page of the feed is being loaded. */
    private boolean feedLoading = false;
    /** Set when the last load failed; cleared by the next page that arrives. */
    private boolean loadFailed = false;

    /**
     * Wired to makeAVideoButton by the view binder. The button sits in the empty-feed layout.
     */
    @OnClick(R.id.makeAVideoButton) public void createVideo() {
        // No lifecycle provider is passed. The entry point set below tags the started event as
        // coming from the empty feed.
        CreationFlowHelper helper = new CreationFlowHelper(getContext(), (ActivityLifecycleProvider) null);
        helper.promptResume = false;
        helper.setEntryPoint(MelribexStartedEvent.EntryPoint.MakeVideoEmptyFeed)
            .launch();
    }

    @OnClick(R.id.followYourFriendsButton) public void followYourFriends() {
        // NOT_LOGIN and the "Home - Empty Feed" label go to the friend finder as its context.
        Activities.startActivity(getActivity(), FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Home - Empty Feed"));
    }

    @Override
    public Optional<String> getTab() {
        return Optional.of(Tab.Home.metricsName);
    }

    @Override
    public Optional<String> getLocation() {
        // On For You this gives Tab.Home.metricsName + " - Featured". getSubLocation returns a
        // present value on both branches, so get() cannot fail here.
        return Optional.of(Tab.Home.metricsName + " - " + getSubLocation().get());
    }

    @Override
    public Optional<String> getSubLocation() {
        // Read from the arguments too, so it is right before onCreate has run.
        return isFeaturedFeed() ? Optional.of("Featured") : Optional.of("Following");
    }

    /**
     * With neither the field nor an argument set, type is null, equals returns false and the feed
     * counts as Following.
     */
    private boolean isFeaturedFeed() {
        final String type = feedType != null ? feedType
                : (getArguments() != null ? getArguments().getString("feedType") : null);
        return MelribexFeedDao.featuredHomeFeedKey().equals(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Each row is mapped from its cursor payload by MelribexDao.payloadMapper.
        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
        melribexApi = new MelribexApi(getActivity());

        if (getArguments() != null) {
            feedType = getArguments().getString("feedType");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staggered_feed_v3, container, false);
        ButterKnife.bind(this, view);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the layout from moving items between columns to close gaps after
        // a scroll.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        feed.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter();
        feed.setAdapter(feedAdapter);
        // A cell leaving the grid stops the preload of its video.
        feed.addOnChildAttachStateChangeListener(new StaggeredFeedFragmentV3$1(this));

        // Impressions are recorded each time the grid comes to rest.
        RxRecyclerView.scrollStateChanges(feed)
                .filter(StaggeredFeedFragmentV3$$Lambda$23.lambdaFactory$())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(StaggeredFeedFragmentV3$$Lambda$24.lambdaFactory$(this));

        // Taps on the error view's retry button are handled until the view is destroyed.
        RxView.clicks(refreshBtn)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(StaggeredFeedFragmentV3$$Lambda$21.lambdaFactory$(this));

        // Refresh requests from the parent fragment's relay are handled on the main thread, since
        // they touch views.
        getRefreshRelay()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StaggeredFeedFragmentV3$$Lambda$22.lambdaFactory$(this));

        // The For You feed asks for a promotion once per view.
        Observable.just(null)
                .filter(StaggeredFeedFragmentV3$$Lambda$1.lambdaFactory$(this))
                .flatMap(StaggeredFeedFragmentV3$$Lambda$2.lambdaFactory$(this))
                .filter(StaggeredFeedFragmentV3$$Lambda$4.lambdaFactory$())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StaggeredFeedFragmentV3$$Lambda$5.lambdaFactory$(this),
                        error -> Log.w("Fg/StaggeredFeedV3", "No promotion: " + ((Throwable) error).getMessage()));

        // The covers and videos of the loaded posts are cached ahead of display.
        flipagrams.dataSubject
                .filter(data -> data != null && data.data != null)
                .map(data -> (List) data.data)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StaggeredFeedFragmentV3$$Lambda$3.lambdaFactory$(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one coordinator runs at a time. loadFailed is reset so an earlier error does not
        // show while the new load starts.
        if (subscription == null) {
            loadFailed = false;
            final PaginatedDataViewCoordinator<Melribex> coordinator;
            if (!isFeaturedFeed()) {
                // Following: rows come from followingFeedQuery, and there is no pageConsumer, so
                // an arriving page does not clear loadFailed here.
                coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                    .bindSwipeRefresh(swipeContainer)
                    .setCursorRequired(false)
                    .bindRecyclerView(feed)
                    .setTrackingCondition(StaggeredFeedFragmentV3$$Lambda$6.lambdaFactory$())
                    .setPageLoader(StaggeredFeedFragmentV3$$Lambda$7.lambdaFactory$(this))
                    .setFirstPageAction(StaggeredFeedFragmentV3$$Lambda$8.lambdaFactory$(melribexApi))
                    .setPageAction(StaggeredFeedFragmentV3$$Lambda$9.lambdaFactory$(melribexApi))
                    .setCacheQuery(melribexApi.followingFeedQuery())
                    .setLoadingListener(loaded -> onLoadingChanged((Boolean) loaded));
                coordinator.errorConsumer = StaggeredFeedFragmentV3$$Lambda$10.lambdaFactory$(this);
                coordinator.dataConsumer = StaggeredFeedFragmentV3$$Lambda$11.lambdaFactory$(this);
            } else {
                // For You: the same wiring over featuredFeedQuery, plus a pageConsumer that clears
                // a shown error when a refreshed first page arrives.
                coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                    .bindSwipeRefresh(swipeContainer)
                    .setCursorRequired(false)
                    .bindRecyclerView(feed)
                    .setTrackingCondition(StaggeredFeedFragmentV3$$Lambda$12.lambdaFactory$())
                    .setPageLoader(StaggeredFeedFragmentV3$$Lambda$13.lambdaFactory$(this))
                    .setFirstPageAction(StaggeredFeedFragmentV3$$Lambda$15.lambdaFactory$(melribexApi))
                    .setPageAction(StaggeredFeedFragmentV3$$Lambda$16.lambdaFactory$(melribexApi))
                    .setCacheQuery(melribexApi.featuredFeedQuery())
                    .setLoadingListener(loaded -> onLoadingChanged((Boolean) loaded));
                coordinator.pageConsumer = StaggeredFeedFragmentV3$$Lambda$14.lambdaFactory$(this);
                coordinator.errorConsumer = StaggeredFeedFragmentV3$$Lambda$17.lambdaFactory$(this);
                coordinator.dataConsumer = StaggeredFeedFragmentV3$$Lambda$18.lambdaFactory$(this);
            }
            // The globals are set before subscribe, so the first load's events already carry them.
            coordinator.trackingGlobals = getTrackingGlobals();
            // subscribe starts loading; the Subscription it returns is what onPause and resetFeed
            // cancel.
            subscription = coordinator.subscribe();

            // All three sources end in updateEmptyState, which reads flipagrams directly.
            Observable.merge(flipagrams.dataSubject, flipagrams.loadedSubject, RxRecyclerViewAdapter.dataChanges(feedAdapter))
                .filter(StaggeredFeedFragmentV3$$Lambda$19.lambdaFactory$())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StaggeredFeedFragmentV3$$Lambda$20.lambdaFactory$(this));
            // Sets the views right away from the current data and flags, without waiting for any
            // source to emit.
            updateEmptyState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference lets onResume build a fresh coordinator.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null detaches the data from its cache query once the fragment is gone for good.
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public void onScreenShown() {
        super.onScreenShown();
        // The global metrics context is switched to this fragment before the visible position is
        // recorded.
        MetricsGlobals.applyProvider(this);
        reportImpressions();
    }

    /**
     * Reloads the first page, as a pull to refresh does, and brings the grid back to the top.
     */
    public final void refreshFeed() {
        scrollToTop();
        // swipeContainer is null while no view is bound, so the spinner is set only when there is
        // a view.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }
        flipagrams.clear();
    }

    /**
     * Drops the running loads and starts the feed over, from the cache and then the first page.
     */
    public final void resetFeed() {
        scrollToTop();
        // Unsubscribing here instead of in onPause leaves the fragment resumed, so the onResume
        // call below rebuilds the coordinator at once. When not resumed, the next real onResume
        // does it.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (isResumed()) {
            onResume();
        }
    }

    public final void scrollToTop() {
        if (feed != null) {
            feed.smoothScrollToPosition(0);
        }
    }

    private void reportImpressions() {
        if (feed != null) {
            StaggeredGridLayoutManager feedLayoutManager = (StaggeredGridLayoutManager) feed.getLayoutManager();
            // One last visible position per column. For example {7, 8} records 8, the deepest cell
            // shown. A column with no visible cell gives RecyclerView.NO_POSITION (-1), which max
            // passes over unless both columns are empty.
            int[] ints = feedLayoutManager.findLastVisibleItemPositions(new int[2]);
            HomeFeedGridImpressionMetricsHelper.getInstance().recordPosition(Math.max(ints[0], ints[1]));
        }
    }

    private void onLoadingChanged(boolean loaded) {
        // The flag is inverted: a reported false means a load is running and sets feedLoading to
        // true.
        feedLoading = !loaded;
        updateEmptyState();
    }

    /**
     * Stopping the spinner and feedLoading lets updateEmptyState show the error view when there
     * are no items. With items on screen the grid stays and the error is only logged.
     */
    private void onFeedError(Throwable error) {
        Log.e("Fg/StaggeredFeedV3", "Error loading the " + getSubLocation().get() + " feed", error);
        loadFailed = true;
        feedLoading = false;
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
        updateEmptyState();
    }

    /**
     * Only one of the grid, the loading indicator, the error view and the empty view shows. The
     * error view shows only while there is nothing to show.
     */
    private void updateEmptyState() {
        // Returns when no view is bound, so a callback that arrives without a view changes
        // nothing.
        if (feedLayout == null) {
            return;
        }
        // A promotion alone counts as content. For example no posts, a promotion set and a failed
        // load: noData is false, so the grid shows the promotion and the error view stays hidden.
        final boolean noData = flipagrams.hasNoData() && !feedAdapter.hasPromotion();
        // With noData true, exactly one of the three views shows: loading needs feedLoading and no
        // failure, error needs loadFailed, and empty needs neither flag.
        loadingProgress.setVisibility(noData && feedLoading && !loadFailed ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(noData && loadFailed ? View.VISIBLE : View.GONE);
        emptyFeed.setVisibility(noData && !feedLoading && !loadFailed ? View.VISIBLE : View.GONE);
        feedLayout.setVisibility(noData ? View.GONE : View.VISIBLE);
    }

    private void retry() {
        loadFailed = false;
        // feedLoading is forced true so the loading indicator replaces the error view at once,
        // before the coordinator reports; refreshFeed then starts the reload.
        feedLoading = true;
        updateEmptyState();
        refreshFeed();
    }

    private Observable<Promotion> loadPromotion() {
        // Runs on the io scheduler. checkResponse turns a failed response into an error, and
        // extract reads the "promotion" field as a Promotion. An error reaches the warning handler
        // in onCreateView, and no promotion is shown.
        return melribexApi.melribexService.getRandomPromotion()
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi.checkResponse())
                .map(AbstractApi.extract(Promotion.class, "promotion"));
    }

    /** Whether the For You promotion is wanted. */
    static Object access$4500(StaggeredFeedFragmentV3 fragment) {
        // Both parts are checked, so the Following feed never asks and the test can turn the
        // request off for For You.
        return fragment.isFeaturedFeed() && ABTest.isShowForYouPromotion();
    }

    static Object access$4600(StaggeredFeedFragmentV3 fragment) {
        return fragment.loadPromotion();
    }

    /** Queues the video and cover of each loaded post for the cache, at the cell width. */
    static void access$4700(StaggeredFeedFragmentV3 fragment, List items) {
        // Half the grid width, because there are two columns. For example a 1080-pixel grid gives
        // 540. Before layout, or with no view, the width is 0.
        final int cellWidth = fragment.feed != null ? fragment.feed.getWidth() / 2 : 0;
        // The list is untyped, so anything that is not a Melribex is skipped.
        for (Object item : items) {
            if (item instanceof Melribex) {
                NetworkCacheService.precache((Melribex) item, cellWidth);
            }
        }
    }

    static void access$4800(StaggeredFeedFragmentV3 fragment, Promotion promotion) {
        // Setting the promotion rebuilds the cells with it at index 0. The seen event goes out
        // once for each promotion received, and updateEmptyState may now show the grid even with
        // no posts.
        fragment.feedAdapter.setPromotion(promotion);
        PromotionSeenEvent event = new PromotionSeenEvent();
        event.promotionId = promotion.getId();
        event.send();
        fragment.updateEmptyState();
    }

    /** The Following feed sends no refresh and load-more tracking events. */
    static Object access$4900() {
        return Boolean.FALSE;
    }

    static Object access$5000(StaggeredFeedFragmentV3 fragment, String nextPageId) {
        // The request is composed with bindToLifecycle, so it ends at the lifecycle event matching
        // the one it was made in.
        return fragment.melribexApi.getFollowingFeed(nextPageId).compose(fragment.bindToLifecycle());
    }

    static void access$5100(StaggeredFeedFragmentV3 fragment, PaginatedData data) {
        // Data goes through setData, where the single skip after opening a post applies.
        fragment.feedAdapter.setData(data);
    }

    /** The For You feed reports its refreshes and load-mores. */
    static Object access$5200() {
        return Boolean.TRUE;
    }

    static Object access$5300(StaggeredFeedFragmentV3 fragment, String nextPageId) {
        // Same as the Following loader, but the shuffle flag is read from the test again for each
        // page request.
        return fragment.melribexApi.getFeaturedFeed(nextPageId, ABTest.isShuffleFeedEnabled()).compose(fragment.bindToLifecycle());
    }

    /** A refreshed first page arrived: a shown error is over. */
    static void access$5400(StaggeredFeedFragmentV3 fragment, Page page) {
        fragment.loadFailed = false;
        fragment.updateEmptyState();
    }

    static void access$5500(StaggeredFeedFragmentV3 fragment, PaginatedData data) {
        // Same path as the Following feed: setData may drop this one update after a post was
        // opened.
        fragment.feedAdapter.setData(data);
    }

    static void access$5600(StaggeredFeedFragmentV3 fragment) {
        fragment.updateEmptyState();
    }

    static void access$5700(StaggeredFeedFragmentV3 fragment) {
        fragment.retry();
    }

    static void access$5800(StaggeredFeedFragmentV3 fragment) {
        fragment.refreshFeed();
    }

    static Object access$5900(Integer scrollState) {
        // Only the IDLE state passes, so a fling records one impression when it stops instead of
        // one for each state change.
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    static void access$6000(StaggeredFeedFragmentV3 fragment, Integer scrollState) {
        // The scroll state is not used; the position comes from the layout manager.
        fragment.reportImpressions();
    }

    static void access$6100(StaggeredFeedFragmentV3 fragment, Throwable error) {
        fragment.onFeedError(error);
    }

    static void access$6200(StaggeredFeedFragmentV3 fragment, Throwable error) {
        fragment.onFeedError(error);
    }

    /**
     * The cells: the promotion first when there is one, then the posts of the feed.
     */
    class FeedAdapter extends RecyclerView.Adapter {
        /**
         * The last data that setData accepted, kept so that setPromotion can rebuild the cells
         * with the posts.
         */
        private PaginatedData<Melribex> feedData;
        private Promotion promotion;
        /**
         * The list the grid reads by position. With a promotion, post i sits at i + 1; for example
         * a promotion and 20 posts give getItemCount 21.
         */
        private final List<FeedItemWrapper> items = new ArrayList<>();
        /**
         * true is the normal state. openMelribex sets it false so that exactly one setData call
         * is dropped.
         */
        private boolean applyNextUpdate = true;

        private FeedAdapter() {
            super();
        }

        final boolean hasPromotion() {
            return promotion != null;
        }

        final void setPromotion(Promotion promotion) {
            this.promotion = promotion;
            rebuildItems();
        }

        public void setData(PaginatedData<Melribex> flipagrams) {
            // The first update after opening a melribex is skipped once
            if (!applyNextUpdate) {
                applyNextUpdate = true;
                return;
            }
            // Every update rebuilds the items, also one with the same count as before: a
            // reload of 20 items may hold other items than the 20 shown.
            if (flipagrams == null) {
                // A null update keeps the posts already shown.
                return;
            }
            feedData = flipagrams;
            rebuildItems();
        }

        private void rebuildItems() {
            // Rebuilt from scratch and reported with notifyDataSetChanged, so the grid rebinds
            // every cell and no per-item animation runs.
            items.clear();
            if (promotion != null) {
                items.add(FeedItemWrapper.fromPromotion(promotion));
            }
            if (feedData != null && feedData.data != null) {
                for (Melribex melribex : feedData.data) {
                    items.add(new FeedItemWrapper(melribex, null));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Click streams are subscribed once per holder, here and not in onBindViewHolder, so a
            // recycled cell never gains a second subscription. All of them end at DESTROY_VIEW.
            MelribexPreviewView melribexPreviewView = new MelribexPreviewView(getActivity());
            melribexPreviewView
                .melribexClicks
                .compose(StaggeredFeedFragmentV3.this.<Melribex>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(melribex -> openMelribex(melribex));
            melribexPreviewView
                .promotionClicks
                .compose(StaggeredFeedFragmentV3.this.<Promotion>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clicked -> openPromotion(clicked));
            return new BasicViewHolder<View>(melribexPreviewView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FeedItemWrapper item = items.get(position);
            // The cast holds because onCreateViewHolder builds only BasicViewHolders around a
            // MelribexPreviewView; viewType is not used.
            final MelribexPreviewView melribexPreviewView = (MelribexPreviewView) ((BasicViewHolder) holder).view;
            melribexPreviewView.setMelribexWrapper(item);
            // The tag names the cell's video, so a detached cell can cancel its preload.
            melribexPreviewView.setTag(item.melribex != null ? item.melribex.getId() : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void openMelribex(Melribex melribex) {
            // Set before the detail screen opens so the update that follows is the one skipped.
            applyNextUpdate = false;
            MetricsGlobals.applyProvider(StaggeredFeedFragmentV3.this);
            HomeFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
            // The detail screen opens before the click event is built and sent.
            MelribexDetailActivity.launchMelribex(getContext(), melribex);

            MelribexClickEvent clickEvent = new MelribexClickEvent();
            clickEvent.melribexId = melribex.getId();
            // extraParam carries the post's recommendation request id alongside its id.
            clickEvent.extraParam = melribex.getRecommendationRequestId();
            clickEvent.send();
        }

        /**
         * Reports the tap by promotion id and opens the promotion's deep link; a promotion without
         * a link only reports the tap.
         */
        private void openPromotion(Promotion clicked) {
            // The tap report and the deep link run as two separate chains, so a promotion without
            // a link is still reported.
            Observable.just(clicked)
                .filter(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$17.lambdaFactory$())
                .map(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$18.lambdaFactory$())
                .filter(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$19.lambdaFactory$())
                .subscribe(promotionId -> {
                    PromotionTappedEvent event = new PromotionTappedEvent();
                    event.promotionId = (String) promotionId;
                    event.send();
                });
            Observable.just(clicked)
                .filter(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$5.lambdaFactory$())
                .map(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$7.lambdaFactory$())
                .filter(StaggeredFeedFragmentV3$FeedAdapter$$Lambda$8.lambdaFactory$())
                .subscribe(deepLink -> DeepLinkManager.getInstance().handleUri(getActivity(), Uri.parse((String) deepLink)));
        }
    }
}
