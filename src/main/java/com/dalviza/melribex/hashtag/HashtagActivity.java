/*
 * Shows one hashtag's page: a header built from the fetched HashTag, and a three-column staggered
 * grid of its popular items. onResume calls loadFeed, which fetches the hashtag for the header and
 * builds a PaginatedDataViewCoordinator. The coordinator loads pages from the network, writes them
 * into the local feed cache, and feeds the adapter from a query on that cache. Swipe-to-refresh
 * events are published once and shared by the adapter reset and by the coordinator. The floating
 * button and the follow action need a login; when logged out they record pendingAction and replay
 * it after the login dialog reports an existing user.
 */
package com.dalviza.melribex.hashtag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.hashtag.HashTagApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.hashtag.HashtagClickedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.navigation.BranchIO;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorPublish;
import rx.schedulers.Schedulers;

public class HashtagActivity extends RxBaseFeedActivity {

    @Bind(R.id.appbar) AppBarLayout appBar;
    @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.fab) FloatingActionButton              fab;
    @Bind(R.id.feed) RecyclerView feedView;
    @Bind(R.id.challenge_background) ImageView                    challengeBackground;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    @Bind(R.id.hashtag_header) HashtagHeaderView hashtagHeader;

    HashTagApi                          hashTagApi;
    MelribexApi                        melribexApi;
    UserApi                             userApi;
    String                              tagName;
    HashTag                             hashTag;
    HashtagAdapter  adapter;
    /**
     * Published, ref-counted refresh stream. It is subscribed in onCreate to reset the adapter and
     * is also handed to every coordinator as refreshEvents.
     */
    private Observable<?> feedObservable;
    /**
     * Backed by a cursor adapter using the feed payload mapper; its query is detached in
     * onDestroy.
     */
    private PaginatedData<Melribex> paginatedFlipagrams;
    /**
     * Action waiting for login: -1 none, 0 create a challenge, 1 follow the hashtag's creator. It
     * is read and reset to -1 in the login dialog's auth callback.
     */
    int pendingAction                = -1;
    /**
     * Cache-query subscription from the latest loadFeed. It is cancelled before each reload and in
     * onPause, so at most one is live.
     */
    private Subscription             feedSubscription;

    /**
     * Sends the hashtag-clicked metric before the activity starts; tag is expected without a
     * leading '#'.
     */
    public static void launch(Context context, String tag) {
        HashtagClickedEvent event = new HashtagClickedEvent();
        event.hashtag = tag;
        event.send();

        final Intent intent = new Intent(context, HashtagActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        context.startActivity(intent);
    }

    /** Opens the page of a hashtag as a link shows it ("#beach") or of a bare tag name. */
    public static void start(Context context, String hashtag) {
        // Strips one leading '#': "#beach" becomes "beach", "##x" becomes "#x", and "beach" passes
        // unchanged.
        launch(context, hashtag.startsWith("#") ? hashtag.substring(1) : hashtag);
    }

    @Override
    public final Optional<String> location() {
        return Optional.of("Hashtag");
    }

    @Override
    public final Optional<String> subLocation() {
        // Empty until onCreate creates the adapter, then "Popular" when the adapter shows POPULAR
        // data and "Recent" for any other value.
        return Optional
            .ofNullable(adapter)
            .map((Function<HashtagAdapter, HashtagAdapter.VisibleData>) hashtagAdapter -> hashtagAdapter.visibleData)
            .map((Function<HashtagAdapter.VisibleData, Boolean>) HashtagAdapter.VisibleData.POPULAR::equals)
            .map((Function<Boolean, String>) popular -> popular ? "Popular" : "Recent");
    }

    @Override
    public final Optional<String> locationId() {
        return Optional.ofNullable(tagName);
    }

    private static final String EXTRA_TAG = "extra_tag";
    private static final String LOG_TAG = "FG/HashtagActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag comes only from the launching intent's extra.
        tagName = getIntent().getStringExtra(EXTRA_TAG);

        setContentView(R.layout.activity_hashtag);
        ButterKnife.bind(this);
        configureActionBar(false, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        userApi = new UserApi();
        hashTagApi = new HashTagApi();
        melribexApi = new MelribexApi(this);

        paginatedFlipagrams = new PaginatedData<>(new CursorListAdapter(MelribexDao.payloadMapper));

        adapter = new HashtagAdapter(this, feedView);
        // hashTag is still unset here, so the adapter starts without one; updateHeader supplies it
        // once a load runs.
        adapter.hashTag = hashTag;

        int columnCount = 3;
        final StaggeredGridLayoutManager layoutManager = new MelribexStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        feedView.setLayoutManager(layoutManager);
        feedView.setAdapter(adapter);
        feedView.addItemDecoration(new StaggeredGridLayoutItemDecoration());

        // The adapter serves as both the model and the size provider for Glide's preloader, which
        // requests images for up to 10 items ahead of the scroll.
        MelribexStaggeredGridRecyclerViewItemPreloader preloader = new MelribexStaggeredGridRecyclerViewItemPreloader(new ListPreloader<>(GlideApp.with(this), adapter, adapter, 10));

        feedView.addOnScrollListener(preloader);

        // Shared stream of swipe-to-refresh events
        this.feedObservable = OperatorPublish.create(RxSwipeRefreshLayout.refreshes(swipeContainer)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)))
                .refCount();

        feedObservable
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(o -> {
                    adapter.exhausted = false;
                    adapter.flipagrams.clear();
                    adapter.notifyDataSetChanged();
                    loadFeed(tagName, hashTag);
                }, RxErrors.errorAction(this, LOG_TAG));

        setTitle("#" + tagName);

        // Clicks map to the current hashTag and are dropped while none is loaded. %23 is the
        // URL-encoded '#', so the id "beach" gives caption=%23beach.
        RxView
                .clicks(fab)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .map(o -> hashTag)
                .filter(Lambdas::isNotNull)
                .subscribe(hashTag -> {
                    if (!AuthApi.isLoggedIn()) {
                        pendingAction = 0;
                        showLoginDialog("Hashtag");
                    } else {
                        PrefabActivity.start(this, Uri.parse("melribex://create/prefab/challenge?caption=%23" + hashTag.getId()));
                    }
                });

        // The filter checks login as a side effect: when logged out it records action 1, opens the
        // login dialog and drops the click. Otherwise the follow result is handed to setCreator.
        hashtagHeader.followClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::isNotNull)
                .filter(o -> {
                    boolean loggedIn = true;
                    if (!AuthApi.isLoggedIn()) {
                        pendingAction = 1;
                        loggedIn = false;
                        showLoginDialog("Follow");
                    }
                    return loggedIn;
                })
                .flatMap(user -> userApi.followUser(user.getId()).compose(errorLoggingTransformer()))
                .subscribe(hashtagHeader::setCreator, RxErrors.errorAction(this, LOG_TAG));

        // Unfollow has no login check and passes the returned user to setCreator the same way.
        hashtagHeader.unfollowClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::isNotNull)
                .flatMap(user -> userApi.unfollowUser(user.getId()).compose(errorLoggingTransformer()))
                .subscribe(hashtagHeader::setCreator, RxErrors.errorAction(this, LOG_TAG));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TAG, tagName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause cancels the cache subscription and the header
        // request is bound to PAUSE, so both must be rebuilt.
        loadFeed(tagName, hashTag);
        StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent("Hashtag", adapter.visibleData == HashtagAdapter.VisibleData.POPULAR ? "Popular" : "Recent");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops cache-driven updates while the screen is not visible.
        if (feedSubscription != null) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MetricsGlobals.getCurrentGlobals().setLocationId(null);
        // Detaches the cursor query so the paginated data holds no query after the activity ends.
        paginatedFlipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Menus.setItemVisible(menu, R.id.menu_item_share, true);

        tintMenuItems(menu);
        setNavigationIconColor(Color.WHITE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // Builds a share link from the app deep link and a web URL, both ending in the tag
                // name.
                BranchIO.createShareLink(
                        this,
                        "melribex://hashtag/" + tagName,
                        "#" + tagName,
                        "Are you up for this? {{url}}",
                        "https://share.example/tags/" + tagName);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Sends the impression event begun in onResume before the activity closes.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    /**
     * Stores the hashtag in the activity, the adapter and the header, then picks the layout: the
     * collapsing challenge header or a plain toolbar. It accepts null, which gives the plain
     * layout.
     */
    private void updateHeader(@Nullable final HashTag hashTag) {
        this.hashTag = hashTag;
        adapter.hashTag = hashTag;
        hashtagHeader.setHashTag(hashTag);

        // The screen width in pixels is used to pick the asset closest in size for the background.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);

        Optional
            .ofNullable(hashTag)
            .map((Function<HashTag, List<Asset>>) HashTag::getAssets)
            .filter((Predicate<List<Asset>>) Lambdas::isNotNull)
            .map((Function<List<Asset>, Asset>) assets -> Assets.findClosestSize(assets, p.x))
            .ifPresent(asset -> {
                // When the bitmap arrives it fills the background with center crop, and its
                // dominant Palette color becomes the toolbar scrim, falling back to the red
                // resource.
                GlideApp
                    .with(HashtagActivity.this)
                    .asBitmap()
                    .load(asset.getUrl())
                    .withPlaceholderId(R.drawable.fg_hashtag_bg)
                    .into(new ViewTarget<ImageView, Bitmap>(challengeBackground) {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            this.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            this.view.setImageBitmap(resource);
                            int defaultColor = getResources().getColor(R.color.fg_color_melribex_red);
                            int color = Palette.from(resource).generate().getDominantColor(defaultColor);
                            collapsingToolbar.setContentScrimColor(color);
                        }
                    });
            });


        // HashTags with a description or a creator are treated as challenges;
        // the challenge header is shown only for those.

        boolean isValidChallenge = (
                hashTag != null &&
                (
                    (hashTag.getDescription() != null && hashTag.getDescription().getText() != null && !hashTag.getDescription().getText().isEmpty()) ||
                    hashTag.getCreatedByUser() != null
                ));

        // Examples: null gives false; a description whose text is "" and no creator gives false;
        // any creator gives true.
        if (isValidChallenge) {
            appBar.setActivated(true);
            collapsingToolbar.setActivated(true);
            challengeBackground.setVisibility(View.VISIBLE);
            hashtagHeader.setVisibility(View.VISIBLE);
            collapsingToolbar.setTitleEnabled(true);

            AppBarLayout.LayoutParams collapsableParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Scroll plus exit-until-collapsed lets the header scroll away with the feed until
            // only the toolbar remains.
            collapsableParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbar.setLayoutParams(collapsableParams);

            // Wrap-content height lets the app bar grow to fit the header and background.
            ViewGroup.LayoutParams appBarParams = LayoutParamsBuilder.forParams(appBar.getLayoutParams())
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .params;
            appBar.setLayoutParams(appBarParams);
            appBar.requestLayout();

            getToolbar().setTitle("#" + tagName);

            adapter.setLoading(true);
        } else {
            appBar.setActivated(false);
            challengeBackground.setVisibility(View.GONE);
            hashtagHeader.setVisibility(View.GONE);
            collapsingToolbar.setTitleEnabled(false);

            AppBarLayout.LayoutParams collapsableParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Clearing the flags pins the toolbar in place.
            collapsableParams.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(collapsableParams);

            collapsingToolbar.setActivated(false);

            CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams)appBar.getLayoutParams();

            TypedValue value = new TypedValue();
            // Sets the app bar to the theme's action bar height; if the attribute does not
            // resolve, the height stays as it was.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                appBarParams.height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            }

            appBar.requestLayout();

            getToolbar().setTitle("#" + tagName);

            adapter.setLoading(false);
        }

        // Rebuilding the menu reruns onPrepareOptionsMenu so the share item and tints apply to the
        // new layout.
        MetricsGlobals.applyProvider(this);
        invalidateOptionsMenu();
    }

    /**
     * Draws the header from the current hashTag right away, which is null on the first call and so
     * shows the plain toolbar. It then fetches the tag and rebuilds the paginated feed.
     */
    private void loadFeed(final String tagName, final HashTag hashTag) {
        updateHeader(hashTag);

        // Load and display hashtag
        hashTagApi
            .getHashTag(tagName)
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    this::updateHeader,
                    e -> {
                        Log.log(LOG_TAG, "hashtag is empty");
                        // On failure a HashTag with only the id set is used; it has no description
                        // or creator, so the plain layout is shown.
                        HashTag ht = new HashTag();
                        ht.setId(tagName);
                        updateHeader(ht);
                    });

        // Drops the previous cache subscription so two queries do not feed the same adapter.
        if (feedSubscription != null && !feedSubscription.isUnsubscribed()) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
        }

        // Tracking applies only while the adapter shows POPULAR data.
        PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<>(paginatedFlipagrams)
            .setTrackingCondition(() -> adapter.visibleData == HashtagAdapter.VisibleData.POPULAR)
            .bindRecyclerView(feedView)
            .bindSwipeRefresh(swipeContainer);

        // Shares the swipe stream so a refresh both resets the adapter and restarts pagination.
        coordinator.refreshEvents = feedObservable;

        // Each page is requested by cursor on the io scheduler, with errors logged through the
        // activity's transformer.
        coordinator.pageLoader = cursor -> hashTagApi
                .getTopFlipagrams(tagName, cursor)
                .subscribeOn(Schedulers.io())
                .compose(errorLoggingTransformer());

        coordinator.dataConsumer = adapter::setData;

        // The first page goes to replaceFeedFlipagrams and later pages to setFeedFlipagrams, both
        // under the "popular" key for the current user. The cache query below then picks up the
        // stored rows.
        coordinator = coordinator
            .setFirstPageAction(p -> {
                String userId = MelribexApi.requireUserId();
                melribexApi.melribexFeedDao.replaceFeedFlipagrams(userId, MelribexFeedDao.hashTagFeedKey(tagName, "popular"), (List) p.data);
            })
            .setPageAction(p -> {
                String userId = MelribexApi.requireUserId();
                melribexApi.melribexFeedDao.setFeedFlipagrams(userId, MelribexFeedDao.hashTagFeedKey(tagName, "popular"), (List) p.data);
            });

        // Acts only for POPULAR data. When the adapter has items and the loading state equals
        // exhausted, it redraws just once to mark initial data shown; otherwise it always redraws.
        // It then stores the state in exhausted.
        coordinator.loadingListener = value -> {
            boolean state = value;
            if (adapter.visibleData == HashtagAdapter.VisibleData.POPULAR) {
                if (adapter.getItemCount() != 0 && adapter.exhausted == state) {
                    if (!adapter.initialDataShown && adapter.flipagrams != null && adapter.flipagrams.size() > 0) {
                        adapter.initialDataShown = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Report the furthest visible position across all columns
                if (adapter.recyclerView != null) {
                    // Takes the largest last-visible position across the columns; for positions
                    // [7, 9, 8] it records 9.
                    int[] positions = ((MelribexStaggeredGridLayoutManager) adapter.recyclerView.getLayoutManager()).findLastVisibleItemPositions(new int[adapter.columnCount]);
                    int maxPosition = positions[0];
                    for (int position : positions) {
                        maxPosition = Math.max(maxPosition, position);
                    }
                    StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(maxPosition);
                }
                adapter.exhausted = state;
            }
        };

        // Cache-reading listener
        AbstractDao feedDao = melribexApi.melribexFeedDao;
        String feedId = MelribexFeedDao.hashTagFeedKey(tagName, "popular");
        // Fails fast if no feed key could be built for this tag.
        Objects.requireNonNull(feedId, "feedId required");
        // Rows are joined on user_id and melribex_id and ordered by feed._id ascending, so they
        // keep the order in which they were stored.
        feedSubscription = coordinator
            .setCacheQuery(feedDao.briteDatabase.createQuery("cloud_melribex_feed",
                    "select fg.* from cloud_melribex_feed as feed    inner join cloud_feed_melribex as fg       on feed.user_id=fg.user_id       and feed.melribex_id=fg.melribex_id    where feed.feed_id=?    order by feed._id asc ",
                    new String[]{feedId}))
            .subscribe();
    }

    /**
     * Sends the prompt-seen metric with the given method name and shows the login dialog. It
     * dereferences hashTag, so a hashtag must already be loaded.
     */
    private void showLoginDialog(final String method) {
        new RegistrationPromptSeenEvent().setRegistrationPrompt(method).send();

        String caption = "melribex://create/prefab/challenge?caption=%23" + hashTag.getId();

        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(LoginLocationType.HASHTAG, caption);
        loginDialogFragment.show(getSupportFragmentManager(), LOG_TAG);

        // Listens until the dialog's fragment is destroyed and handles results on the main thread.
        loginDialogFragment.authRelay
            .compose(loginDialogFragment.bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(authResponse -> {
                hideLoadingDialog();
                // Only an existing user gets the pending action replayed; new users skip it.
                if (!authResponse.newUser) {
                    switch (pendingAction) {
                    case 0:
                        PrefabActivity.start(this, Uri.parse("melribex://create/prefab/challenge?caption=%23" + hashTag.getId()));
                        break;
                    case 1:
                        // Reads the creator when replaying, drops a null creator and passes the
                        // follow result to the header.
                        Observable
                                .fromCallable((Callable<User>) () -> hashTag.getCreatedByUser())
                                .filter(Lambdas::isNotNull)
                                .flatMap(user -> userApi.followUser(user.getId()).compose(errorLoggingTransformer()))
                                .subscribe(hashtagHeader::setCreator, RxErrors.errorAction(this, LOG_TAG));
                        break;
                    default:
                        break;
                    }
                }
                // Resets in every case, so a later login does not repeat an old action.
                pendingAction = -1;
            });
    }

}
