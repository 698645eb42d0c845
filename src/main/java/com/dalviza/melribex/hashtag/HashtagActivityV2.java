/*
 * Shows the feed for one hashtag, named by the launching intent's tag extra, as a staggered grid
 * under a header that expands when the hashtag has a description or a creator. onCreate wires the
 * views and the Rx streams for pull-to-refresh, the create button and follow clicks. onResume and
 * every refresh call loadFeed. loadFeed re-binds the header from the server and starts a
 * PaginatedDataViewCoordinator that pages popular items from HashTagApi into the adapter, saving
 * pages through MelribexApi. The coordinator subscription lasts until onPause or the next
 * loadFeed. Actions that need a signed-in user are parked in pendingAction and replayed after the
 * login dialog reports a returning user.
 */
package com.dalviza.melribex.hashtag;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.hashtag.HashTagApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.channel.HashtagHeaderViewV2;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.navigation.BranchIO;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HashtagActivityV2 extends RxBaseActivity {

    @Bind(R.id.appbar)
    AppBarLayout appBar;

    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @Bind(R.id.fab)
    FloatingActionButton fab;

    @Bind(R.id.feed)
    RecyclerView feed;

    @Bind(R.id.challenge_background)
    ImageView challengeBackground;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    @Bind(R.id.hashtag_header)
    HashtagHeaderViewV2 hashtagHeaderView;

    HashTagApi hashTagApi;

    MelribexApi melribexApi;

    UserApi userApi;

    /**
     * Hashtag text read from the intent extra; '#' is prepended wherever it is shown. It keys
     * every server request, cache query and share link in this class.
     */
    String tag;

    /**
     * Latest hashtag details, null until the first getHashTag reply, or its error fallback,
     * reaches bindHashTag. The create button and the login redirect read its id.
     */
    HashTag hashTag;

    /**
     * Backing store for the popular feed, handed to each coordinator that loadFeed creates.
     * onDestroy detaches its query.
     */
    private PaginatedData<Melribex> melribexData;

    HashtagAdapterV2 adapter;

    private static final String TAG_KEY = "extra_tag";

    /**
     * Pull-to-refresh events shared through publish().refCount(), so the reset handler in onCreate
     * and each coordinator see the same pulls.
     */
    private Observable<?> feedObservable;

    /**
     * Coordinator subscription from the latest loadFeed. loadFeed and onPause unsubscribe it, so
     * only one coordinator is active at a time.
     */
    private Subscription subscription;

    private static final String TAG = "FG/HashtagActivity";

    /**
     * Action to replay after login: -1 none, 0 open the challenge creator, 1 follow the hashtag's
     * creator. It is reset to -1 whenever the login relay emits.
     */
    int pendingAction = -1;

    /**
     * Grid span count, replaced in onCreate by the A/B variant: 2 for "TwoCol", otherwise 3.
     */
    private int columnCount = 2;

    public final Optional<String> getScreenName() {
        return Optional.of("Hashtag");
    }

    /**
     * Labels POPULAR as "Popular" and any other visibleData as "Recent". The result is empty while
     * adapter is still null, before onCreate.
     */
    public final Optional<String> getScreenSubtitle() {
        return Optional.ofNullable(adapter)
                .map(hashtagAdapter -> hashtagAdapter.visibleData)
                .map(HashtagAdapterV2.VisibleData.POPULAR::equals)
                .map(popular -> popular ? "Popular" : "Recent");
    }

    public final Optional<String> getScreenTag() {
        return Optional.ofNullable(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tag = getIntent().getStringExtra(TAG_KEY);
        adapter = new HashtagAdapterV2(this, feed);
        setContentView(R.layout.activity_hashtag_v2);
        // Assigns the @Bind view fields through the ViewBinder, so the view work below depends on
        // this running after setContentView.
        ButterKnife.bind(this);
        configureActionBar(false, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        this.userApi = new UserApi();
        this.hashTagApi = new HashTagApi();
        this.melribexApi = new MelribexApi(this);

        // Items are read through a cursor whose rows MelribexDao.payloadMapper maps; loadFeed
        // points it at the cached hashtag query.
        this.melribexData = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));

        columnCount = ABTest.getHashtagGridVariant().equals("TwoCol") ? 2 : 3;

        // hashTag is still null here; bindHashTag sets the adapter's copy once loadFeed runs.
        adapter.hashTag = this.hashTag;
        feed.setLayoutManager(new MelribexStaggeredGridLayoutManager(columnCount, LinearLayoutManager.VERTICAL));
        feed.setAdapter(adapter);

        // The decoration gets the same column count as the layout manager, so its 3dp gaps line up
        // with the grid.
        RecyclerView.ItemDecoration itemDecoration = new HashtagAdapterV2.SpacesItemDecoration(Graphics.dpToPx(3), columnCount);
        feed.addItemDecoration(itemDecoration);

        // Glide preloads images for up to 10 items ahead of the scroll, with the adapter serving
        // as both the model provider and the size provider.
        MelribexStaggeredGridRecyclerViewItemPreloader preloader =
                new MelribexStaggeredGridRecyclerViewItemPreloader(new ListPreloader<>(GlideApp.with(this), adapter, adapter, 10));
        feed.addOnScrollListener(preloader);

        // One swipe listener is shared by all subscribers, and it is dropped when the last of them
        // unsubscribes or the activity is destroyed.
        feedObservable = RxSwipeRefreshLayout.refreshes(swipeContainer).compose(bindUntilEvent(ActivityEvent.DESTROY)).publish().refCount();
        feedObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(refresh -> {
                            // Drops the current items and resets the loaded flag before reloading,
                            // so the grid redraws empty and the next loadingListener call takes
                            // its redraw branch.
                            adapter.loaded = false;
                            adapter.flipagrams = null;
                            adapter.notifyDataSetChanged();
                            loadFeed(tag, hashTag);
                        },
                        RxErrors.errorAction(this, TAG));

        setTitle("#" + tag);

        // Each tap is mapped to the current hashTag and dropped while that is still null, before
        // any server reply.
        RxView.clicks(this.fab)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .map(click -> hashTag)
                .filter(Lambdas::isNotNull)
                .subscribe(hashTag -> {
                    if (!AuthApi.isLoggedIn()) {
                        // Log in first
                        pendingAction = 0;
                        showLoginPrompt("Hashtag");
                    } else {
                        // %23 is the URL-encoded '#', so the caption becomes '#' followed by the
                        // hashtag id.
                        PrefabActivity.start(this, Uri.parse("melribex://create/prefab/challenge?caption=%23" + hashTag.getId()));
                    }
                });

        // Follow taps on a non-staff creator. When signed out, the filter stores pendingAction 1,
        // opens the login prompt and drops the tap. Otherwise followUser runs and the header shows
        // the returned follow state.
        hashtagHeaderView.nonStaffUserClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::isNotNull)
                .filter(user -> {
                    Boolean isLoggedIn = true;

                    if (!AuthApi.isLoggedIn()) {
                        // Log in first
                        isLoggedIn = false;
                        pendingAction = 1;
                        showLoginPrompt("Follow");
                    }

                    return isLoggedIn;
                })
                .flatMap(user -> userApi.followUser(user.getId())
                        .compose(bindToLifecycle()))
                .subscribe(user -> hashtagHeaderView.setFollowing(Users.isFollowedByYou(user)),
                        RxErrors.errorAction(this, TAG));

        // Staff-creator taps follow right away, with no sign-in check.
        hashtagHeaderView.staffUserClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::isNotNull)
                .flatMap(user -> userApi.followUser(user.getId())
                        .compose(bindToLifecycle()))
                .subscribe(user -> hashtagHeaderView.setFollowing(Users.isFollowedByYou(user)),
                        RxErrors.errorAction(this, TAG));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(TAG_KEY, tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the header and restarts paging, because onPause cancelled the
        // coordinator subscription and the header request is bound until PAUSE.
        loadFeed(tag, hashTag);

        // Starts an impressions event labelled with the current tab; onBackPressed sends it.
        StaggeredFeedGridImpressionMetricsHelper.getInstance()
                .startEvent("Hashtag",
                        adapter.visibleData == HashtagAdapterV2.VisibleData.POPULAR ? "Popular" : "Recent");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops paging while paused; onResume creates a new subscription through loadFeed.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MetricsGlobals.getCurrentGlobals().setLocationId(null);
        // Detaches the cached feed query from melribexData when the screen goes away.
        this.melribexData.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Menus.setVisible(menu, R.id.menu_item_share, true);
        Menus.tintMenu(menu, -1);
        setNavigationIconColor(-1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                String title = "#" + this.tag;
                String body = "Are you up for this? {{url}}";
                // Uri.encode escapes the tag so that characters such as spaces or '#' cannot break
                // the deep-link path.
                BranchIO.createShareLink(this, "melribex://hashtag/" + Uri.encode(this.tag), title, body);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    /**
     * Applies a possibly null hashTag to the adapter and the header, then switches the app bar
     * between two layouts. The full layout (expanded, collapsing title, background and header
     * visible, trophies shown) is used when the description has non-empty text or there is a
     * creator. Otherwise the bar is fixed at actionBarSize with those views gone. loadFeed calls
     * this with its argument first, which is null on the first load, so the compact layout shows
     * until the request returns.
     */
    private void bindHashTag(@Nullable HashTag hashTag) {
        this.hashTag = hashTag;
        adapter.hashTag = this.hashTag;
        hashtagHeaderView.setHashTag(this.hashTag);
        // Full header when the hashtag has a description or a creator
        if (hashTag != null && (
                hashTag.getDescription() != null && hashTag.getDescription().getText() != null && !hashTag.getDescription().getText().isEmpty()
                        || hashTag.getCreatedByUser() != null)) {
            appBar.setActivated(true);
            appBar.setExpanded(true, true);
            collapsingToolbar.setActivated(true);
            challengeBackground.setVisibility(View.VISIBLE);
            hashtagHeaderView.setVisibility(View.VISIBLE);
            collapsingToolbar.setTitleEnabled(true);
            AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // SCROLL with EXIT_UNTIL_COLLAPSED lets the header scroll away but stop at the
            // collapsed toolbar height.
            toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbar.setLayoutParams(toolbarLayoutParams);
            // Restores WRAP_CONTENT, undoing the fixed height the compact branch may have set
            // earlier.
            appBar.setLayoutParams(LayoutParamsBuilder.forParams(appBar.getLayoutParams())
                    .height(CoordinatorLayout.LayoutParams.WRAP_CONTENT)
                    .params);
            appBar.requestLayout();
            getToolbar().setTitle("#" + tag);
            adapter.setShowTrophies(true);
        } else {
            appBar.setActivated(false);
            challengeBackground.setVisibility(View.GONE);
            hashtagHeaderView.setVisibility(View.GONE);
            collapsingToolbar.setTitleEnabled(false);
            AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // A flag value of 0 keeps the toolbar from scrolling at all.
            toolbarLayoutParams.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(toolbarLayoutParams);
            collapsingToolbar.setActivated(false);
            CoordinatorLayout.LayoutParams barLayoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            TypedValue tv = new TypedValue();
            // Shrink the ActionBar to just be a normal action bar.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                barLayoutParams.height = actionBarHeight;
            }
            appBar.requestLayout();
            getToolbar().setTitle("#" + tag);
            adapter.setShowTrophies(false);
        }
        MetricsGlobals.applyProvider(this);
        // Makes onPrepareOptionsMenu run again for the new state.
        invalidateOptionsMenu();
    }

    /**
     * Starts two loads. The header request is bound until PAUSE, and its result goes to
     * bindHashTag; on error a HashTag carrying only the tag as id goes there instead. The second
     * load is a new coordinator for the popular feed, which replaces any previous one. The hashTag
     * argument is shown at once while the request is in flight.
     */
    private void loadFeed(String tag, @Nullable HashTag hashTag) {
        bindHashTag(hashTag);
        hashTagApi.getHashTag(tag)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ht -> {
                    bindHashTag(ht);
                }, error -> {
                    Log.debug(TAG, "hashtag is empty");
                    HashTag emptyHashTag = new HashTag(); // fall back to a hashtag that only carries the id
                    emptyHashTag.setId(tag);
                    bindHashTag(emptyHashTag);
                });

        // Ends the previous coordinator before creating a new one, so two never write into
        // adapter.flipagrams together.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<Melribex>(melribexData)
                .setTrackingCondition(() -> adapter.visibleData == HashtagAdapterV2.VisibleData.POPULAR)
                .bindRecyclerView(feed)
                .bindSwipeRefresh(swipeContainer);
        coordinator.refreshEvents = feedObservable;
        // Fetches one page of top items on the io scheduler, unbinding at the matching lifecycle
        // event.
        coordinator.pageLoader = page -> hashTagApi
                .getTopFlipagrams(tag, page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle());
        // Only the first arrival of data (prevData null) while POPULAR is visible forces a full
        // redraw; later pages only replace the field here.
        coordinator.dataConsumer = data -> {
            PaginatedData<Melribex> prevData = adapter.flipagrams;
            adapter.flipagrams = data;
            if (adapter.visibleData == HashtagAdapterV2.VisibleData.POPULAR
                    && data != null
                    && prevData == null) {
                adapter.notifyDataSetChanged();
            }
        };
        // The first page replaces the saved "popular" set for this tag and later pages are
        // appended. The "popular" key must match the one in the cache query below.
        coordinator.setFirstPageAction(page -> melribexApi.saveHashTagPage(tag, "popular", page));
        coordinator.setPageAction(page -> melribexApi.appendHashTagPage(tag, "popular", page));
        // Runs on each loading-state change, and only while POPULAR is visible. When the adapter
        // has items and the state equals adapter.loaded, it redraws once, the first time content
        // exists, tracked by contentShown. Otherwise it always redraws. For example, after a
        // refresh sets loaded to false, a true arrival takes the redraw branch. It then records
        // the deepest visible position and stores the new state.
        coordinator.loadingListener = loaded -> {
            boolean isLoaded = loaded;
            if (adapter.visibleData == HashtagAdapterV2.VisibleData.POPULAR) {
                if (adapter.getItemCount() != 0 && adapter.loaded == isLoaded) {
                    if (!adapter.contentShown && adapter.flipagrams != null && adapter.flipagrams.size() > 0) {
                        adapter.contentShown = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
                // findLastVisibleItemPositions returns one position per column and the loop keeps
                // the largest; for example {7, 9} records 9.
                if (adapter.recyclerView != null) {
                    // Report the furthest visible position over all columns
                    int[] positions = ((MelribexStaggeredGridLayoutManager) adapter.recyclerView.getLayoutManager())
                            .findLastVisibleItemPositions(new int[adapter.columnCount]);
                    int lastPosition = positions[0];
                    for (int position : positions) {
                        lastPosition = Math.max(lastPosition, position);
                    }
                    StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(lastPosition);
                }
                adapter.loaded = isLoaded;
            }
        };
        // All callbacks and the cache query must be set before subscribe, which starts the
        // coordinator.
        coordinator.setCacheQuery(melribexApi.queryHashTagFeed(tag, "popular"));
        subscription = coordinator.subscribe();
    }

    /**
     * Sends the prompt-seen metric, shows the login dialog with a redirect to the challenge
     * creator, and listens on its authRelay until the dialog is destroyed. For a returning user it
     * replays pendingAction; a new user gets no replay. Either way, pendingAction is reset.
     */
    private void showLoginPrompt(String location) {
        new RegistrationPromptSeenEvent().setRegistrationPrompt(location).send();
        String redirectUrl = "melribex://create/prefab/challenge?caption=%23" + hashTag.getId();
        LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(LoginLocationType.HASHTAG,
                redirectUrl);
        loginDialog.show(getSupportFragmentManager(), TAG);
        loginDialog.authRelay
                .compose(loginDialog.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginSuccessful -> {
                    hideLoadingDialog();
                    if (!loginSuccessful.newUser) {
                        switch (pendingAction) {
                            case 0:
                                PrefabActivity.start(this, Uri.parse("melribex://create/prefab/challenge?caption=%23" + hashTag.getId()));
                                break;
                            case 1:
                                // Reads the creator at replay time and skips the follow when there
                                // is none.
                                Observable
                                        .fromCallable(() -> hashTag.getCreatedByUser())
                                        .filter(Lambdas::isNotNull)
                                        .flatMap(user -> userApi.followUser(user.getId())
                                                .compose(bindToLifecycle()))
                                        .subscribe(user -> hashtagHeaderView.setFollowing(Users.isFollowedByYou(user)),
                                                RxErrors.errorAction(this, TAG));
                                break;
                        }

                    }
                    pendingAction = -1;
                });
    }

}
