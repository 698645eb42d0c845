/*
 * Shows the signed-in user's own profile as a three-column staggered grid with three switchable
 * sections: public, hidden and liked posts. Each section is paged by its own
 * PaginatedDataViewCoordinator over its own PaginatedData. onCreate makes the three data holders,
 * which outlive the view until onDestroy clears their queries. onCreateView binds the views,
 * builds the ProfileAdapter and wires the relays that drive the create tooltip, storage permission
 * requests and the edit profile screen. onResume builds the swipe refresh stream and calls
 * loadFlipagrams to start the three coordinators, and onPause releases them, so paging runs only
 * between resume and pause.
 */
package com.dalviza.melribex.home;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTGuideCreateClickEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTGuideCreateShowEvent;
import com.dalviza.melribex.profile.ProfileAdapter;
import com.dalviza.melribex.profile.ProfileAdapter.VisibleData;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.CreateTooltipView;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorPublish;
import rx.schedulers.Schedulers;

/**
 * The bound views and profileAdapter exist only after onCreateView, so every callback that touches
 * them must run after the view is made.
 */
public class MyProfileFragment extends MainFragment {

    /**
     * Shared by the adapter, the scroll listener and all three coordinators, which attach to it in
     * loadFlipagrams.
     */
    @Bind(R.id.feed)
    RecyclerView feedRecyclerView;

    @Bind(R.id.create_tooltip)
    CreateTooltipView createTooltip;

    @Bind(R.id.myProfileSwipeContainer)
    SwipeRefreshLayout swipeContainer;

    /**
     * Null until onCreateView calls setUpAdapter; getSubLocation and the filter in loadCreations
     * test for that.
     */
    protected ProfileAdapter profileAdapter;

    MelribexApi melribexApi;
    /**
     * Made in onCreate rather than with the view, so cached pages survive view recreation;
     * hasNoData on each decides whether its coordinator fetches a first page.
     */
    private PaginatedData<Melribex> flipagrams;
    private PaginatedData<Melribex> hiddenFlipagrams;
    private PaginatedData<Melribex> likedFlipagrams;
    /**
     * Rebuilt on every resume from the swipe layout and handed to all three coordinators, so one
     * swipe reaches each section.
     */
    private Observable<?> refreshEvents;
    /**
     * Replaced on every loadFlipagrams and released in onPause; null means no watcher is running
     * for that section.
     */
    private Subscription flipagramsSubscription;
    private Subscription hiddenFlipagramsSubscription;
    private Subscription likedFlipagramsSubscription;

    /**
     * Carries the server count of public plus hidden posts from loadUser; it is summed with
     * visibleCountRelay to decide on the create tooltip.
     */
    PublishRelay<Long> loadedCountRelay = PublishRelay.create();
    /**
     * Fed from the creation DAO stream set up in onCreateView; the other half of the tooltip
     * count.
     */
    private PublishRelay<Integer> visibleCountRelay = PublishRelay.create();
    /**
     * Pushed by the edit profile menu item and by the adapter, which gets it as refreshRelay; its
     * subscriber in onCreateView opens the edit screen.
     */
    private PublishRelay<Void> editProfileRelay = PublishRelay.create();

    @Override
    public final Optional<String> getTab() {
        return Optional.of(Tab.MyProfile.metricsName);
    }

    @Override
    public final Optional<String> getLocation() {
        return Optional.of(Tab.MyProfile.metricsName);
    }

    /**
     * Maps the adapter's visible section to the metrics sub-location name; before the view exists
     * there is no adapter, so the result is empty.
     */
    @Override
    public final Optional<String> getSubLocation() {
        if (profileAdapter == null) {
            return Optional.empty();
        }
        switch (profileAdapter.visibleData) {
            case PUBLIC_FLIPAGRAMS:
                return Optional.of("Posts");
            case LIKED_FLIPAGRAMS:
                return Optional.of("Liked Posts");
            case HIDDEN_FLIPAGRAMS:
                return Optional.of("Hidden Posts");
            default:
                return Optional.empty();
        }
    }

    @Override
    public final Optional<String> getLocationId() {
        // track the current user as the location id
        return Optional.ofNullable(AuthApi.getCurrentUser())
                .map(user -> user.getId());
    }

    /**
     * Data holders are built here, once per fragment, so they are ready before any view or
     * coordinator uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);

        melribexApi = new MelribexApi(getActivity());

        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
        hiddenFlipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
        likedFlipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // Must run before setUpAdapter, whose ProfileAdapter constructor takes feedRecyclerView;
        // called earlier it would get null.
        ButterKnife.bind(this, view);

        setUpAdapter();

        feedRecyclerView.setLayoutManager(new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        feedRecyclerView.setAdapter(profileAdapter);
        feedRecyclerView.addItemDecoration(new StaggeredGridLayoutItemDecoration());
        // Reapplies this fragment as the metrics provider whenever the section changes, so
        // getSubLocation's new value is picked up.
        profileAdapter.visibleDataSubject
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> {
                    MetricsGlobals.applyProvider(this);
                });

        // The adapter signals here when it needs storage access; the request itself runs on the
        // main thread.
        profileAdapter.storagePermissionRelay
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> requestStoragePermission());

        feedRecyclerView.addItemDecoration(new MelribexStaggeredGridRecyclerViewItemPreloader(
                new ListPreloader<>(GlideApp.a(getContext()), profileAdapter, profileAdapter)));

        // Read once, outside the listener, so each scroll event does not look up the resource.
        final float dimension = getResources().getDimension(R.dimen.fg_app_bar_elevation);

        // Raises the toolbar while the grid can still scroll up, that is, when it is not at the
        // top, and flattens it at the top. Elevation needs Lollipop, hence the version check.
        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                getOptionalActivity().ifPresent(activity -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (recyclerView.canScrollVertically(-1)) {
                            activity.getToolbarAssembly().setElevation(dimension);
                        } else {
                            activity.getToolbarAssembly().setElevation(0F);
                        }
                    }
                });
            }
        });

        // throttleFirst passes the first tap and drops any other within one second, so a double
        // tap launches the creation flow once. promptResume is turned off before launch.
        RxView.clicks(createTooltip)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    getOptionalActivity().ifPresent(activity -> {
                        CreationFlowHelper creationFlowHelper = new CreationFlowHelper(activity);
                        creationFlowHelper.promptResume = false;
                        creationFlowHelper.withSlideInAnimation()
                                .setEntryPoint(MelribexStartedEvent.EntryPoint.MyProfile)
                                .launch();
                    });

                    new MelribexTTGuideCreateClickEvent().send();
                });

        // The inner combineLatest emits only after both relays have each emitted once. Starting
        // the section side with PUBLIC_FLIPAGRAMS gives it a value before the adapter's subject
        // first emits. Example: a loaded count of 0 and a visible count of 0 give the pair (0,
        // PUBLIC_FLIPAGRAMS).
        Observable<Pair<Long, VisibleData>> myPostsCountSubject = Observable.combineLatest(
                Observable.combineLatest(
                        loadedCountRelay,
                        visibleCountRelay,
                        (count1, count2) -> count1 + count2),
                Observable.merge(Observable.just(VisibleData.PUBLIC_FLIPAGRAMS), profileAdapter.visibleDataSubject),
                (count, visibleData) -> Pair.create(count, visibleData));
        myPostsCountSubject
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The tooltip shows only when the summed count is zero or less, the adapter
                    // has no public and no hidden items, and the liked section is not the one
                    // shown. Example: (0, PUBLIC_FLIPAGRAMS) with both lists empty shows it; (0,
                    // LIKED_FLIPAGRAMS) or (3, anything) hides it.
                    if (pair.first <= 0) {
                        boolean shouldShowEmptyPage = profileAdapter.publicItems.size() <= 0
                                && profileAdapter.hiddenItems.size() <= 0;
                        if (shouldShowEmptyPage && pair.second != VisibleData.LIKED_FLIPAGRAMS) {
                            // The show event goes out only when the tooltip turns visible, not on
                            // each repeated emission while it is already showing.
                            if (createTooltip.getVisibility() != View.VISIBLE)
                                new MelribexTTGuideCreateShowEvent().send();
                            createTooltip.setVisibility(View.VISIBLE);
                            // Cancelling before start restarts the animation from its beginning
                            // rather than stacking runs.
                            createTooltip.animator.cancel();
                            createTooltip.animator.start();
                            return;
                        }
                    }

                    // Reached when any show condition fails; INVISIBLE keeps the tooltip's layout
                    // space while hiding it.
                    createTooltip.setVisibility(View.INVISIBLE);
                    createTooltip.animator.cancel();
                });


        CreationApi.getInstance().melribexDao
                .observeAll()
                .f(CreationApi::shouldShowCreation)
                .a(RxLifecycle.bindFragment(lifecycleSubject))
                .c(visibleCountRelay);
        // Fills the adapter's creation list once now that the adapter exists.
        loadCreations();

        // Ends at the next DESTROY_VIEW; the lifecycle replays its last event, DESTROY_VIEW when the
        // view is made again, so that one is skipped.
        editProfileRelay
                .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((x) -> {
                    Activities.startFragmentActivityForResult(this,
                            new Intent(getContext(), EditProfileActivity.class));
                });

        return view;
    }

    /**
     * Configures the toolbar and menu only for a signed-in user; with no user the menu is left as
     * the superclass set it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (AuthApi.getCurrentUser() != null) {
            getOptionalActivity().ifPresent(activity -> {
                activity.configureActionBar(false, false);
                activity.setToolbarSpacerVisible(true);

                activity.getToolbar().setNavigationIcon(R.drawable.fg_icon_actionbar_findfriends);
                // The navigation icon leads to the Facebook find-friends flow when Prefs enables
                // it, otherwise to suggested users.
                activity.getToolbar().setNavigationOnClickListener(view -> {
                    if (Prefs.isFindFriendsFacebookEnabled()) {
                        Activities.startActivity(getActivity(),
                                FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Profile"));
                    } else {
                        Activities.startActivity(getActivity(),
                                SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
                    }
                });
                activity.setTitle("");
            });

            // Settings move to the overflow item; search and refresh are hidden, and the profile
            // share, copy link and edit items are shown.
            Menus.setItemVisible(menu, R.id.menu_item_settings, false);
            Menus.setItemVisible(menu, R.id.menu_item_settings_overflow, true);
            Menus.setItemVisible(menu, R.id.menu_item_search, false);
            Menus.setItemVisible(menu, R.id.menu_item_refresh, false);
            Menus.setItemVisible(menu, R.id.menu_item_share_profile, true);
            Menus.setItemVisible(menu, R.id.menu_item_copy_profile_link, true);
            Menus.setItemVisible(menu, R.id.menu_item_edit_profile, true);
        }
    }

    /**
     * When the tab becomes visible with a user signed in, this refreshes the adapter's user, logs
     * a Screen Shown event and starts the grid impression event for the current section. The
     * toolbar elevation is then set for both shown and hidden cases.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        User currentUser = AuthApi.getCurrentUser();
        if (!hidden && currentUser != null) {
            profileAdapter.setUser(currentUser);

            Map<String, Object> properties = new HashMap<>();
            properties.put("Screen", "ProfileActivity");
            new StringBuilder("trackAmplitudeEvent(Screen Shown").append(properties).append(")");
            MetricsClient.logEvent("Screen Shown", properties);

            // PUBLIC_FLIPAGRAMS and any other section fall back to "Flips"; only hidden and liked
            // get their own names.
            String startSection = "Flips";
            if (profileAdapter.visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
                startSection = "Hidden";
            } else if (profileAdapter.visibleData == VisibleData.LIKED_FLIPAGRAMS) {
                startSection = "Liked";
            }
            StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent("Profile", startSection);
        }

        // Matches the scroll listener when shown. Example: shown at the top of the grid gives 0;
        // shown scrolled down, or any hide, gives the full elevation.
        getOptionalActivity().ifPresent(activity -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final float dimension = getResources().getDimension(R.dimen.fg_app_bar_elevation);
                if (!hidden && !feedRecyclerView.canScrollVertically(-1)) {
                    activity.getToolbarAssembly().setElevation(0F);
                } else {
                    activity.getToolbarAssembly().setElevation(dimension);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switch to the hidden content if it was requested
        consumePendingLocation()
                .filter(queryParam -> "hidden".equals(queryParam))
                .ifPresent(location -> profileAdapter.setVisibleData(VisibleData.HIDDEN_FLIPAGRAMS, true));

        // Rebuilt on each resume and bound until PAUSE, so the stream of one resume ends with the
        // next pause.
        refreshEvents = OperatorPublish.create(RxSwipeRefreshLayout.refreshes(swipeContainer)
                .compose(bindUntilEvent(FragmentEvent.PAUSE))).a();
        // The handler reloads all three sections from scratch on each refresh event; the second
        // argument is the error action tagged with this fragment's name.
        refreshEvents.compose(bindUntilEvent(FragmentEvent.PAUSE)).observeOn(AndroidSchedulers.mainThread())
                .a(refreshable -> loadFlipagrams(true),
                        RxErrors.errorAction(getActivity(), "FG/MyProfileFragment"));

        // A normal resume keeps cached data and fetches only for sections that have none.
        loadFlipagrams(false);
    }

    /**
     * loadFlipagrams starts new watchers on each resume, so releasing them here keeps them from
     * running while paused. Nulling the fields lets the checks in loadFlipagrams skip them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (flipagramsSubscription != null) {
            flipagramsSubscription.unsubscribe();
            flipagramsSubscription = null;
        }
        if (hiddenFlipagramsSubscription != null) {
            hiddenFlipagramsSubscription.unsubscribe();
            hiddenFlipagramsSubscription = null;
        }
        if (likedFlipagramsSubscription != null) {
            likedFlipagramsSubscription.unsubscribe();
            likedFlipagramsSubscription = null;
        }
    }

    /**
     * The data holders live as long as the fragment, so their queries are cleared only when it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear the queries backing the melribex lists
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
        hiddenFlipagrams.setDataFromQuery((SqlBrite.Query) null);
        likedFlipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_item_search:
                SearchActivity.start(getActivity());
                return true;
            case R.id.menu_item_edit_profile:
                // Routed through the relay so the screen opens only while its subscriber, bound to
                // the view, is alive.
                editProfileRelay.call(null);
                return true;
            case R.id.menu_item_share_profile:
                MelribexSharingEvent shareEvent = new MelribexSharingEvent();
                shareEvent.shareType = "ShareProfile";
                shareEvent.send();

                String subject = getString(R.string.fg_string_sharing_profile);
                String text = getString(R.string.fg_string_sharing_my_profile, AuthApi.getCurrentUser().getProfileUrl());

                MelribexSharingEvent profileShareEvent = new MelribexSharingEvent();
                profileShareEvent.shareType = "ShareProfile";
                // The profile user id is null when no user is signed in.
                profileShareEvent.profileUserId = AuthApi.getCurrentUser() == null ? null : AuthApi.getCurrentUser().getId();
                profileShareEvent.send();

                // Plain-text share of the profile link, with the same text put as both title and
                // body.
                Activities.startActivity(getActivity(),
                        new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(Intent.EXTRA_TITLE, text)
                                .putExtra(Intent.EXTRA_TEXT, text)
                                .setType("text/plain"));
                return true;
            case R.id.menu_item_copy_profile_link:
                // Copies the current user's profile URL to the clipboard, then confirms with a
                // toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("profileLink", AuthApi.getCurrentUser().getProfileUrl());
                clipboard.setPrimaryClip(clip);

                Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onScreenShown() {
        // Returning to the tab scrolls the grid back to the first item.
        feedRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final void onScreenHidden() {
        // Leaving the tab reloads the creation list, so local creations are current when the tab
        // is shown again.
        loadCreations();
    }

    /**
     * Captures the adapter at call time and takes one emission only, through first(), after
     * profileAdapter is set. A non-null list replaces the adapter's creation list, and then the
     * public, hidden and liked item lists are rebuilt from it. A null list leaves the adapter
     * unchanged.
     */
    private void loadCreations() {
        ProfileAdapter adapter = profileAdapter;
        CreationApi.getInstance()
                .observeAllFlipagrams()
                .filter(creationFlipagrams -> profileAdapter != null)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(creationFlipagrams -> {
                    if (creationFlipagrams != null) {
                        adapter.creationFlipagrams.clear();
                        for (CreationMelribex melribex : creationFlipagrams) {
                            adapter.creationFlipagrams.add(melribex);
                        }
                        adapter.updatePublicItems();
                        adapter.updateHiddenItems();
                        adapter.updateLikedItems();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 14534) {
            getMainActivity().bottomNavigationView.c();
        }
    }

    /**
     * Does nothing when no user is signed in. It runs on each resume with reload false and on each
     * swipe with reload true, so the old watchers are released first and only one set runs at a
     * time. A reload also clears the adapter's data before the user and the three coordinators are
     * set up again.
     */
    private void loadFlipagrams(boolean reload) {
        final User user = AuthApi.getCurrentUser();
        if (user == null)
            return;

        // Unsubscribe from all the watchers
        if (flipagramsSubscription != null) {
            flipagramsSubscription.unsubscribe();
            flipagramsSubscription = null;
        }

        if (hiddenFlipagramsSubscription != null) {
            hiddenFlipagramsSubscription.unsubscribe();
            hiddenFlipagramsSubscription = null;
        }

        if (likedFlipagramsSubscription != null) {
            likedFlipagramsSubscription.unsubscribe();
            likedFlipagramsSubscription = null;
        }

        if (reload) {
            profileAdapter.resetData();
        }
        profileAdapter.setUser(user);

        // Refreshes the user and, through loadedCountRelay, the post count that drives the create
        // tooltip.
        loadUser();

        // One pager for each section: public, hidden and liked flipagrams
        PaginatedDataViewCoordinator<Melribex> flipagramsCoordinator =
                new PaginatedDataViewCoordinator<>("MyProfile/flipagrams", flipagrams)
                        .activeWhen(() -> profileAdapter.visibleData == VisibleData.PUBLIC_FLIPAGRAMS)
                        .withRecyclerView(feedRecyclerView)
                        .withSwipeRefreshLayout(swipeContainer);
        // Set from the stream made in onResume, so a swipe reaches this coordinator too.
        flipagramsCoordinator.refreshEvents = refreshEvents;
        // On a reload the cached pages are not shown first; on a normal resume they are.
        flipagramsCoordinator = flipagramsCoordinator.showCachedData(!reload);
        // Page keys arrive untyped and are cast to String before the API call.
        flipagramsCoordinator.pageLoader = pageKey -> melribexApi.getUserFlipagrams(user.getId(), (String) pageKey)
                .compose(applyErrorHandling());
        // Fetched pages are written to the local feed for this user id, and watchMelribexFeed
        // supplies the data the grid shows.
        flipagramsCoordinator = flipagramsCoordinator
                .withPageInserter(page -> melribexApi.insertFeedPage(user.getId(), (Page) page))
                .withPageUpdater(page -> melribexApi.updateFeedPage(user.getId(), (Page) page))
                .withDataSource(melribexApi.watchMelribexFeed(user.getId()));
        // Only the public section reports its loading state to the adapter.
        flipagramsCoordinator.dataConsumer = profileAdapter::setFlipagrams;
        flipagramsCoordinator.loadingListener = loading -> profileAdapter.setDataLoaded((Boolean) loading, VisibleData.PUBLIC_FLIPAGRAMS);
        flipagramsCoordinator.trackingGlobals = getTrackingGlobals();
        // Fetches a first page when reloading or when nothing is cached. Example: a resume with
        // cached public data passes false, so only the stored feed is watched.
        flipagramsSubscription = flipagramsCoordinator.subscribe(reload || flipagrams.hasNoData());

        PaginatedDataViewCoordinator<Melribex> hiddenCoordinator =
                new PaginatedDataViewCoordinator<>("MyProfile/hiddenFlipagrams", hiddenFlipagrams)
                        .activeWhen(() -> profileAdapter.visibleData == VisibleData.HIDDEN_FLIPAGRAMS)
                        .withRecyclerView(feedRecyclerView)
                        .withSwipeRefreshLayout(swipeContainer);
        hiddenCoordinator.refreshEvents = refreshEvents;
        hiddenCoordinator = hiddenCoordinator.showCachedData(!reload);
        // Builds the hidden request directly: the user's flipagrams with status HIDDEN, subscribed
        // on the io scheduler, turned into a page of Melribex from the "flipagrams" field.
        hiddenCoordinator.pageLoader = pageKey -> {
            MelribexApi api = melribexApi;
            return api.service.getUserFlipagrams(user.getId(), MelribexStatus.HIDDEN.name(), (String) pageKey, null)
                    .subscribeOn(Schedulers.io())
                    .a(RxErrors.handleErrors(api.context))
                    .a(AbstractApi.checkResponse())
                    .f(AbstractApi.toPage(Melribex.class, "flipagrams"))
                    .a(applyErrorHandling());
        };
        // Hidden pages are stored under a feed key built from the user id, with the owner key from
        // getFeedOwnerKey, and the same key is watched as the data source.
        hiddenCoordinator = hiddenCoordinator
                .withPageInserter(page -> melribexApi.feedDao.replaceFeedFlipagrams(MelribexApi.getFeedOwnerKey(),
                        MelribexFeedDao.hiddenFlipagramsFeedKey(user.getId()),
                        (List) ((Page) page).data))
                .withPageUpdater(page -> melribexApi.feedDao.setFeedFlipagrams(MelribexApi.getFeedOwnerKey(),
                        MelribexFeedDao.hiddenFlipagramsFeedKey(user.getId()),
                        (List) ((Page) page).data))
                .withDataSource(melribexApi.feedDao.watchFeed(MelribexApi.getFeedOwnerKey(),
                        MelribexFeedDao.hiddenFlipagramsFeedKey(user.getId())));
        // Held in a local so the consumer keeps updating the adapter that existed when this load
        // started.
        ProfileAdapter hiddenAdapter = profileAdapter;
        // Ignores null data. Otherwise it marks the adapter for a full refresh when its hidden
        // list was empty, sets hasData for non-empty data, replaces the hidden list with the new
        // items and rebuilds the hidden items.
        hiddenCoordinator.dataConsumer = data -> {
            if (data != null) {
                hiddenAdapter.setPaginatedData(data);
                List<Melribex> shownFlipagrams = hiddenAdapter.hiddenFlipagrams;
                if (shownFlipagrams.size() == 0 || shownFlipagrams.equals(data)) {
                    hiddenAdapter.needsFullRefresh = true;
                }
                if (data.size() > 0) {
                    hiddenAdapter.hasData = true;
                }
                hiddenAdapter.hiddenFlipagrams.clear();
                for (Object item : data.items) {
                    hiddenAdapter.hiddenFlipagrams.add((Melribex) item);
                }
                hiddenAdapter.updateHiddenItems();
            }
        };
        hiddenCoordinator.trackingGlobals = getTrackingGlobals();
        hiddenFlipagramsSubscription = hiddenCoordinator.subscribe(reload || hiddenFlipagrams.hasNoData());

        // Set up like the hidden section, but active only while the liked section is visible.
        PaginatedDataViewCoordinator<Melribex> likedCoordinator =
                new PaginatedDataViewCoordinator<>("MyProfile/likedFlipagrams", likedFlipagrams)
                        .activeWhen(() -> profileAdapter.visibleData == VisibleData.LIKED_FLIPAGRAMS)
                        .withRecyclerView(feedRecyclerView)
                        .withSwipeRefreshLayout(swipeContainer);
        likedCoordinator.refreshEvents = refreshEvents;
        likedCoordinator = likedCoordinator.showCachedData(!reload);
        // Requests the user's liked flipagrams on the io scheduler and turns the response into a
        // page from the "flipagrams" field.
        likedCoordinator.pageLoader = pageKey -> {
            MelribexApi api = melribexApi;
            return api.service.getLikedFlipagrams(user.getId(), (String) pageKey, null)
                    .subscribeOn(Schedulers.io())
                    .a(RxErrors.handleErrors(api.context))
                    .a(AbstractApi.checkResponse())
                    .f(AbstractApi.toPage(Melribex.class, "flipagrams"))
                    .a(applyErrorHandling());
        };
        // Liked pages use likedFlipagramsFeedKey(), which takes no user id, under the same owner
        // key.
        likedCoordinator = likedCoordinator
                .withPageInserter(page -> melribexApi.feedDao.replaceFeedFlipagrams(MelribexApi.getFeedOwnerKey(), MelribexFeedDao.likedFlipagramsFeedKey(), (List) ((Page) page).data))
                .withPageUpdater(page -> melribexApi.feedDao.setFeedFlipagrams(MelribexApi.getFeedOwnerKey(), MelribexFeedDao.likedFlipagramsFeedKey(), (List) ((Page) page).data))
                .withDataSource(melribexApi.feedDao.watchFeed(MelribexApi.getFeedOwnerKey(), MelribexFeedDao.likedFlipagramsFeedKey()));
        ProfileAdapter likedAdapter = profileAdapter;
        // Same steps as the hidden consumer, applied to the adapter's liked list and liked items.
        likedCoordinator.dataConsumer = data -> {
            if (data != null) {
                likedAdapter.setPaginatedData(data);
                List<Melribex> shownFlipagrams = likedAdapter.likedFlipagrams;
                if (shownFlipagrams.size() == 0 || shownFlipagrams.equals(data)) {
                    likedAdapter.needsFullRefresh = true;
                }
                if (data.size() > 0) {
                    likedAdapter.hasData = true;
                }
                likedAdapter.likedFlipagrams.clear();
                for (Object item : data.items) {
                    likedAdapter.likedFlipagrams.add((Melribex) item);
                }
                likedAdapter.updateLikedItems();
            }
        };
        likedCoordinator.trackingGlobals = getTrackingGlobals();
        // As with the other sections, a first page is fetched only on reload or when nothing is
        // cached.
        likedFlipagramsSubscription = likedCoordinator.subscribe(reload || likedFlipagrams.hasNoData());
    }

    /**
     * Takes the plain request when the permission is not granted, the "AskedAboutStorage" flag is
     * set and no rationale is to be shown. Any other case, including the first time, uses the
     * coded request and sets the flag. Example: on the first ask the flag is false, so the coded
     * request runs and the flag becomes true.
     */
    protected final void requestStoragePermission() {
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && ((RxBaseActivity) getActivity()).getSharedPreferences("Permissions", Context.MODE_PRIVATE)
                        .getBoolean("AskedAboutStorage", false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The user has been asked before and no rationale is to be shown
            ((RxBaseActivity) getActivity()).permissionHelper.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return;
        }
        // request
        ((RxBaseActivity) getActivity()).permissionHelper.requestPermissionsWithCode(
                99,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        // take note we asked them for permission
        ((RxBaseActivity) getActivity()).getSharedPreferences("Permissions", Context.MODE_PRIVATE).edit()
            .putBoolean("AskedAboutStorage", true).apply();
    }

    /**
     * Sets the fetched user on the adapter and emits its public plus hidden post count. The cast
     * to long comes before the sum. Example: 4 public and 2 hidden emit 6. A null user emits no
     * count.
     */
    protected void loadUser() {
        AuthApi.fetchCurrentUser((RxBaseActivity) getActivity(), user -> {
            profileAdapter.setUser(user);
            Observable.just(user)
                    .filter(Lambdas::isNotNull)
                    .map(User::getCounts)
                    .map(counts -> (long) counts.getFlipagrams() + counts.getHiddenFlipagrams())
                    .subscribe(loadedCountRelay);
        });
    }

    /**
     * Needs feedRecyclerView already bound, since the adapter is built with it; it is marked as
     * the user's own profile before its column width is computed.
     */
    protected final void setUpAdapter() {
        // create the profile adapter
        profileAdapter = new ProfileAdapter((RxBaseFeedActivity) getActivity(), feedRecyclerView);
        profileAdapter.trackingGlobals = getTrackingGlobals();

        profileAdapter.myProfile = true;
        profileAdapter.updateColumnWidth();
        // The adapter gets editProfileRelay, so whatever it pushes there opens the edit profile
        // screen through the subscriber in onCreateView.
        profileAdapter.refreshRelay = editProfileRelay;
    }

}
