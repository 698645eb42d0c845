/*
 * Shows a three-column staggered grid of items for one sticker, named by an intent extra, with a
 * create-video button, swipe refresh and an error view with a retry button. In onResume a
 * PaginatedDataViewCoordinator loads pages from the sticker feed service and writes them through
 * the local feed DAO under the sticker's feed key. It displays rows from a cache query watching
 * that same key, so the grid is driven by stored rows rather than directly by responses. Each page
 * also carries a prefabUrl, which decides whether the create button shows and which page it opens
 * once the user is logged in. The feed subscriptions exist only between onResume and onPause and
 * are rebuilt on every resume.
 */
package com.dalviza.melribex.sticker;

import com.dalviza.melribex.api.ApiResponse;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$8;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.api.creation.StickersApi;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.AggreagateFeedAdapter;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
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
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.StaggeredGridLoadMoreAdapterWrapper;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StickerFeedActivity extends RxBaseFeedActivity {

    public static final String EXTRA_STICKER_NAME = ActivityConstants.extraName("STICKER_NAME");
    public static final String EXTRA_VIDEO_ID = ActivityConstants.extraName("VIDEO_ID");

    @Bind(R.id.btn_create_video) ImageView createVideoButton;
    @Bind(R.id.feed) RecyclerView feedRecyclerView;
    @Bind(R.id.errorLayout) View errorView;
    @Bind(R.id.refreshBtn) View refreshButton;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeRefreshLayout;

    String stickerName;
    String videoId;
    StickersApi stickersApi;
    MelribexApi melribexApi;
    AggreagateFeedAdapter feedAdapter;
    /**
     * Paged list backed by a cursor whose rows are mapped by MelribexDao.payloadMapper; its rows
     * come from the cache query set in onResume.
     */
    PaginatedData<Melribex> flipagrams;
    private PaginatedDataViewCoordinator.LoadingControlProvider<Melribex> loadingControlProvider;
    /**
     * Null until a page arrives; each loaded page overwrites it, and a blank value hides the
     * create button.
     */
    String prefabUrl;

    /**
     * Non-null only between onResume and onPause, which lets onResume tell whether the feed
     * bindings already exist.
     */
    private CompositeSubscription subscriptions;

    /**
     * A null sticker makes this a no-op, so no activity is started.
     */
    public static void launch(Context context, Sticker sticker, String videoId) {
        if (sticker != null) {
            Intent activity = new Intent(context, StickerFeedActivity.class);

            activity.putExtra(EXTRA_STICKER_NAME, sticker.getName());
            activity.putExtra(EXTRA_VIDEO_ID, videoId);

            Activities.startActivity(context, activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_feed);
        // Must follow setContentView so the bound ids resolve against the inflated layout.
        ButterKnife.bind(this);
        configureActionBar(false, true);

        stickerName = getIntent().getStringExtra(EXTRA_STICKER_NAME);
        videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        setTitle(stickerName);

        stickersApi = new StickersApi();
        melribexApi = new MelribexApi(this);
        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));

        feedAdapter = new AggreagateFeedAdapter(this, feedRecyclerView);
        // Three spans, matching the three columns of the layout manager below.
        feedAdapter.spanCount = 3;
        feedAdapter.source = "sticker";

        MelribexStaggeredGridLayoutManager layoutManager = new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        feedRecyclerView.setLayoutManager(layoutManager);

        // The RecyclerView is given the wrapper, not feedAdapter directly, and the loading
        // controls link the wrapper's load-more state to the swipe refresh layout.
        StaggeredGridLoadMoreAdapterWrapper loadMoreAdapter = new StaggeredGridLoadMoreAdapterWrapper(feedAdapter);
        loadingControlProvider = loadMoreAdapter.createLoadingControls(swipeRefreshLayout);
        feedRecyclerView.setAdapter(loadMoreAdapter);
        feedRecyclerView.addItemDecoration(new StaggeredGridLayoutItemDecoration());

        // The preload model and size providers pass through the same wrapper the RecyclerView
        // uses, and Glide preloads up to 10 items ahead while scrolling.
        MelribexStaggeredGridRecyclerViewItemPreloader scrollPreloader = new MelribexStaggeredGridRecyclerViewItemPreloader(
                new ListPreloader<>(GlideApp.with(this),
                        loadMoreAdapter.wrapPreloadModelProvider(feedAdapter),
                        loadMoreAdapter.wrapPreloadSizeProvider(feedAdapter),
                        10));
        feedRecyclerView.addOnScrollListener(scrollPreloader);

        // Clicks end with the activity lifecycle; the filter drops clicks while stickerName is
        // null, so nothing happens for an unnamed sticker.
        RxView.clicks(createVideoButton)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .map(__ -> stickerName)
                .filter(Lambdas::isNotNull)
                // Make sure user is logged in
                .subscribe(stickerFeedName -> {
                    if (AuthApi.isLoggedIn()) {
                        openPrefabPage();
                    } else {
                        // Log registration prompt
                        new RegistrationPromptSeenEvent().setRegistrationPrompt("StickerFeed").send();

                        LoginDialogFragment dialog = LoginDialogFragment.newInstance(LoginLocationType.STICKER_FEED, prefabUrl);

                        dialog.show(getSupportFragmentManager(), "Fg/BaseActivity");

                        // The auth result stream ends when the dialog is destroyed and is observed
                        // on the main thread because it hides the loading dialog and may start an
                        // activity.
                        dialog.authRelay
                                .compose(dialog.bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((authResponse -> {
                                    hideLoadingDialog();
                                    // A newly registered user is not sent to the prefab page; only
                                    // an existing user who logs in is.
                                    if (!authResponse.newUser) {
                                        openPrefabPage();
                                    }
                                }));
                    }
                    // Logged after either branch, whether or not the user was logged in.
                    TTEventUtils.getInstance().events().effectCreateButtonClick(stickerName, videoId, "effect_guide_show");
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();

            // Bind feed
            PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                    .setTrackingCondition(() -> true)
                    .bindRecyclerView(feedRecyclerView)
                    .bindSwipeRefreshWithEvents(swipeRefreshLayout)
                    .setLoadingControls(loadingControlProvider);
            // For a given cursor, requests that page on the io scheduler, builds a Page of
            // Melribex from the response's "flipagrams" data and copies the response's "prefabUrl"
            // onto it.
            coordinator.pageLoader = cursor -> stickersApi.service.getStickerFeed(stickerName, cursor)
                    .subscribeOn(Schedulers.io())
                    .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                    .map(apiResponse -> {
                        // The sticker feed page also names the prefab the create button opens.
                        Page page = (Page) AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams").call(apiResponse);
                        page.prefabUrl = ((ApiResponse) apiResponse).getData(String.class, "prefabUrl");
                        return page;
                    })
                    .doOnNext(pageResponse -> {
                        // Runs for every page, so the button follows the most recently loaded
                        // page's prefabUrl.
                        prefabUrl = ((Page) pageResponse).prefabUrl;

                        createVideoButton.setVisibility(Strings.isNotBlank(prefabUrl) ? View.VISIBLE : View.GONE);
                    });
            // On a load error the grid and create button are hidden and the error layout is shown;
            // dataConsumer reverses this on the next data.
            coordinator.errorConsumer = __ -> {
                createVideoButton.setVisibility(View.GONE);
                feedRecyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            };
            coordinator.dataConsumer = (melribexPaginatedData) -> {
                errorView.setVisibility(View.GONE);
                feedRecyclerView.setVisibility(View.VISIBLE);
                // Re-evaluated here because data can arrive from the cache query before any page
                // has set prefabUrl.
                createVideoButton.setVisibility(Strings.isNotBlank(prefabUrl) ? View.VISIBLE : View.GONE);
                feedAdapter.replaceFlipagrams(melribexPaginatedData);
            };
            // The first page replaces all stored rows under the sticker's feed key; later pages go
            // through setFeedFlipagrams under the same key, and that key is also the one watched
            // by the cache query, so both writes reach the grid.
            PaginatedDataViewCoordinator<Melribex> pageCoordinator = coordinator
                    .setFirstPageAction(
                            r -> melribexApi.melribexFeedDao.replaceFeedFlipagrams(MelribexApi.requireUserId(),
                                    MelribexFeedDao.stickerFeedKey(stickerName),
                                    r.items))
                    .setPageAction(
                            r -> melribexApi.melribexFeedDao.setFeedFlipagrams(MelribexApi.requireUserId(),
                                    MelribexFeedDao.stickerFeedKey(stickerName),
                                    r.items));
            pageCoordinator.loadingListener = isLoading -> feedAdapter.setLoading(isLoading);
            // Subscribing starts the coordinator; adding the subscription lets onPause stop it.
            subscriptions.add(pageCoordinator
                    .setCacheQuery(melribexApi.melribexFeedDao.watchFeed(MelribexApi.requireUserId(), MelribexFeedDao.stickerFeedKey(stickerName)))
                    .subscribe());

            // Retry from the error view
            subscriptions.add(RxView.clicks(refreshButton)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((__) -> {
                        errorView.setVisibility(View.GONE);
                        feedRecyclerView.setVisibility(View.VISIBLE);
                    })
                    .subscribe((__) -> {
                        // Empties the adapter and the paged data so the feed starts again from
                        // nothing; errors in this chain go to RxErrors.errorAction.
                        feedAdapter.resetFeed();
                        flipagrams.clear();
                    }, RxErrors.errorAction(this, "Fg/BaseActivity")));
        }
        // An impression event is started on each resume; onBackPressed sends it with false.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent("effect_guide_show", "");
        MetricsGlobals.applyProvider(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the sticker name under the same key used for the launch extra.
        outState.putString(EXTRA_STICKER_NAME, stickerName);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (subscriptions != null) {
            // Setting the field back to null makes the next onResume rebuild the coordinator and
            // the retry binding.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onDestroy() {
        MetricsGlobals.getCurrentGlobals().setLocationId(null);
        // Detaches the paged data from its cache query before the activity is torn down.
        flipagrams.setDataFromQuery((SqlBrite.Query) null);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    // Menus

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
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_item_share: {
                // Shares a link built for the sticker with a "#" plus sticker name title and
                // message text containing a {{url}} placeholder.
                BranchIO.createShareLink(this, "melribex://stickerfeed/melribex", "#" + stickerName, "Are you up for this? {{url}}");
            }
            break;

            default: {
                // Unhandled items fall through to the superclass, whose result is returned.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    final void openPrefabPage() {
        // Any exception from parsing prefabUrl or starting the prefab screen is logged to
        // Crashlytics instead of propagating, including when prefabUrl is still null.
        try {
            PrefabActivity.start(this, Uri.parse(prefabUrl));
        } catch (Exception e) {
            Crashlytics.log(e.toString());
        }
    }

    @Override
    public final Optional<String> location() {
        return Optional.of("effect_guide_show");
    }

    @Override
    public final Optional<String> locationId() {
        // Empty when the activity was started without a sticker name.
        return Optional.ofNullable(stickerName);
    }
}
