/*
 * Shows a paged grid of flipagrams for one music track and lets the user start making a video with
 * that track. onCreate reads the track from the intent extras, wraps feedAdapter in a load-more
 * wrapper and sets up image preloading. Each onResume builds a PaginatedDataViewCoordinator,
 * unless one is still live. Its pageLoader fetches pages from the music service, writes their
 * items to the feed DAO under the user and track key, and watches that stored feed. onPause drops
 * those subscriptions. The create button needs targetUrl, which is filled from the deep link of a
 * loaded page.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.music.MusicTrack;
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

/**
 * Shows the flipagrams made with one track in a three-column staggered grid. Pages from the music
 * service are stored in the melribex feed DAO under this user and track key, and the grid is
 * filled from that stored feed.
 */
public class TrackFeedActivity extends RxBaseFeedActivity {
    /**
     * Extra keys used by both launch overloads, read in onCreate and written again in
     * onSaveInstanceState.
     */
    public static final String TRACK_TITLE_EXTRA = ActivityConstants.extraName("TRACK_TITLE");
    public static final String TRACK_ID_EXTRA    = ActivityConstants.extraName("TRACK_ID");
    public static final String VIDEO_ID_EXTRA = ActivityConstants.extraName("VIDEO_ID");

    @Bind(R.id.btn_create_video) ImageView createVideoBtn;
    @Bind(R.id.feed)             RecyclerView feed;

    @Bind(R.id.errorLayout)         View errorLayout;
    @Bind(R.id.refreshBtn)          View refreshBtn;

    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    MelribexApi         melribexApi;
    MusicApi             musicApi;


    String trackId;
    String videoId;
    private String                                                  trackTitle;

    /**
     * Rows mapped through MelribexDao.payloadMapper; the coordinator fills it, and the refresh
     * button clears it.
     */
    PaginatedData<Melribex> flipagrams;

    /**
     * Built in onCreate from the wrapper and swipeContainer, then given to each new coordinator in
     * onResume.
     */
    private PaginatedDataViewCoordinator.LoadingControlProvider<Melribex> loadingControl;

    /**
     * Null until a page arrives, then replaced by each page's deepLink on the io thread; the login
     * dialog and openPrefabUrl read it.
     */
    String targetUrl;

    AggreagateFeedAdapter feedAdapter;

    /**
     * Non-null only from onResume until onPause, so the coordinator is built at most once per
     * resume.
     */
    private CompositeSubscription subscriptions;

    /**
     * Sets no VIDEO_ID_EXTRA, so videoId stays null for the click event.
     */
    public static void launch(Context context, MusicTrack music) {
        Intent intent = new Intent(context, TrackFeedActivity.class);
        intent.putExtra(TRACK_ID_EXTRA, music.getId());
        intent.putExtra(TRACK_TITLE_EXTRA, music.getTrackName());
        Activities.startActivity(context, intent);

    }

    /**
     * A null music starts nothing.
     */
    public static void launch(Context context, Music music, String videoUri) {
        if (music != null) {
            Intent intent = new Intent(context, TrackFeedActivity.class);
            intent.putExtra(TRACK_ID_EXTRA, music.getTrackId());
            intent.putExtra(TRACK_TITLE_EXTRA, music.getTrackTitle());
            intent.putExtra(VIDEO_ID_EXTRA, videoUri);
            Activities.startActivity(context, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_feed);
        ButterKnife.bind(this);
        configureActionBar(false, true);
        // Values come only from the launching intent.
        trackId = getIntent().getStringExtra(TRACK_ID_EXTRA);
        trackTitle = getIntent().getStringExtra(TRACK_TITLE_EXTRA);
        videoId = getIntent().getStringExtra(VIDEO_ID_EXTRA);
        setTitle(trackTitle);
        musicApi = new MusicApi(this);
        melribexApi = new MelribexApi(this);

        flipagrams = new PaginatedData<>(new CursorListAdapter(MelribexDao.payloadMapper));
        feedAdapter = new AggreagateFeedAdapter(this, feed);
        // Must match the three spans given to the layout manager below.
        feedAdapter.spanCount = 3;
        feedAdapter.source = "music";
        // 3 spans, orientation 1 (vertical)
        feed.setLayoutManager(new MelribexStaggeredGridLayoutManager(3, 1));
        // The RecyclerView gets the wrapper, not feedAdapter, so preload providers are wrapped
        // too, and its loading controls drive swipeContainer.
        StaggeredGridLoadMoreAdapterWrapper loadMoreAdapterWrapper = new StaggeredGridLoadMoreAdapterWrapper(feedAdapter);
        loadingControl = loadMoreAdapterWrapper.createLoadingControls(swipeContainer);

        feed.setAdapter(loadMoreAdapterWrapper);
        feed.addItemDecoration(new StaggeredGridLayoutItemDecoration());
        // Glide's ListPreloader loads images for up to 10 items ahead of the scroll position.
        feed.addOnScrollListener(new MelribexStaggeredGridRecyclerViewItemPreloader(
                new ListPreloader<>(
                        GlideApp.with(this),
                        loadMoreAdapterWrapper.wrapPreloadModelProvider(feedAdapter),
                        loadMoreAdapterWrapper.wrapPreloadSizeProvider(feedAdapter),
                        10
                )));

        // Clicks last for the activity's lifetime; the filter drops taps when no track id was
        // passed.
        RxView.clicks(createVideoBtn)
              .compose(RxLifecycle.bindActivity(lifecycleSubject))
              .map(ignoreParam -> trackId)
              .filter(Lambdas::isNotNull)
              .subscribe(ignoreParam -> {
                  // Logged-out users see the login dialog; after authentication, only existing
                  // users go on to openPrefabUrl, and new users stay on this screen.
                  if (!AuthApi.isLoggedIn()) {
                      new RegistrationPromptSeenEvent().setRegistrationPrompt("TrackFeed").send();
                      LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(LoginLocationType.TRACK_FEED, targetUrl);
                      loginDialogFragment.show(getSupportFragmentManager(), "Fg/BaseActivity");
                      // The relay lives until the dialog is destroyed, and its results are handled
                      // on the main thread.
                      loginDialogFragment.authRelay.compose(loginDialogFragment.bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                              .subscribe((authResponse) -> {
                                  hideLoadingDialog();
                                  boolean newUser = authResponse.newUser;
                                  if (!newUser) {
                                      this.openPrefabUrl();
                                  }
                              });
                  } else {
                      this.openPrefabUrl();
                  }
                  // Sent for every click that passes the filter, before any login finishes.
                  TTEventUtils.getInstance().events().musicCreateButtonClick(trackId, videoId, "music_guide_show");
              });

    }

    @Override
    public void onResume() {
        super.onResume();

        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();

            // Tracking is always on; the coordinator is bound to the grid, swipe refresh and
            // loading controls.
            PaginatedDataViewCoordinator<Melribex> coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                                    .setTrackingCondition(() -> true)
                                    .bindRecyclerView(feed)
                                    .bindSwipeRefreshWithEvents(swipeContainer)
                                    .setLoadingControls(loadingControl);
            // Each page is requested with the cursor the coordinator passes in, on the io
            // scheduler. The response is checked, and its "flipagrams" field becomes a page of
            // Melribex items.
            coordinator.pageLoader = cursor -> musicApi.service.getTrackListByTrackId(trackId, cursor).subscribeOn(Schedulers.io())
                                            .compose(AbstractApi.checkResponse())
                                            .map(AbstractApi.toPage(Melribex.class, "flipagrams"))
                                            .doOnNext(page -> targetUrl = page.deepLink);
            // Hides the grid and create button behind the error layout until refreshBtn is tapped.
            coordinator.errorConsumer = throwable -> {
                                        createVideoBtn.setVisibility(View.GONE);
                                        feed.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                    };
            // The lambda parameter shadows the flipagrams field; it is the list the coordinator
            // hands over.
            coordinator.dataConsumer = flipagrams -> {
                                        errorLayout.setVisibility(View.GONE);
                                        feed.setVisibility(View.VISIBLE);
                                        createVideoBtn.setVisibility(View.VISIBLE);
                                        feedAdapter.replaceFlipagrams(flipagrams);
                                    };
            // Both actions store page items under the same user and track key that setCacheQuery
            // watches below.
            coordinator = coordinator
                                    .setFirstPageAction(page -> {
                                        String userId = MelribexApi.requireUserId();
                                        melribexApi.melribexFeedDao.replaceFeedFlipagrams(userId, MelribexFeedDao.trackFeedKey(trackId), page.items);
                                    })
                                    .setPageAction(page -> {
                                        String userId = MelribexApi.requireUserId();
                                        melribexApi.melribexFeedDao.setFeedFlipagrams(userId, MelribexFeedDao.trackFeedKey(trackId), page.items);
                                    });
            coordinator.loadingListener = loading -> feedAdapter.setLoading(loading);
            // Subscribing starts the coordinator; keeping the subscription lets onPause stop it.
            subscriptions.add(coordinator
                                    .setCacheQuery(melribexApi.melribexFeedDao.watchFeed(MelribexApi.requireUserId(), MelribexFeedDao.trackFeedKey(trackId)))
                                    .subscribe());

            // throttleFirst keeps only the first tap in each 500 ms, so rapid taps cause one
            // reset. Errors go to RxErrors.errorAction.
            subscriptions.add(RxView.clicks(refreshBtn)
                                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(__ -> {
                                        errorLayout.setVisibility(View.GONE);
                                        feed.setVisibility(View.VISIBLE);
                                    })
                                    .subscribe(__ -> {
                                        // Empties the adapter and the paginated data so loading
                                        // starts again from the first page.
                                        feedAdapter.resetFeed();
                                        flipagrams.clear();
                                    }, RxErrors.errorAction(this, "Fg/BaseActivity")));
        }
        // Starts impression tracking on every resume; onBackPressed sends it.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent("music_guide_show", "");
        MetricsGlobals.applyProvider(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // videoId is not saved.
        outState.putString(TRACK_ID_EXTRA, trackId);
        outState.putString(TRACK_TITLE_EXTRA, trackTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscriptions != null) {
            // Setting the field back to null lets the next onResume build a fresh coordinator.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onDestroy() {
        MetricsGlobals.getCurrentGlobals().setLocationId(null);
        // Detaches the stored-feed query from flipagrams before the activity is torn down.
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the impression event started in onResume before leaving.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Menus.setVisible(menu, R.id.menu_item_share, true);

        tintMenuItems(menu);
        setNavigationIconColor(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item is handled here; any other item goes to the superclass.
        boolean r = true;
        switch(item.getItemId()) {
            case R.id.menu_item_share:
                // The share text is the track title with a leading "#"; {{url}} is left in the
                // message for BranchIO to fill.
                BranchIO.createShareLink(this,
                        "melribex://tacktag/melribex",
                        "#" + trackTitle,
                        "Are you up for this? {{url}}");
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }

    final void openPrefabUrl() {
        try {
            // Any failure, including a null or unparsable targetUrl, is logged and the user is
            // told to try again.
            PrefabActivity.start(this, Uri.parse(targetUrl));
        }catch (Exception e) {
            Crashlytics.log(e.toString());
            Toast.makeText(this, "Please try again in a moment.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final Optional<String> location() {
        // Fixed location name, the same one used for impression and click events.
        return Optional.of("music_guide_show");
    }

    @Override
    public final Optional<String> locationId() {
        // Empty when the intent had no title.
        return Optional.ofNullable(trackTitle);
    }
}
