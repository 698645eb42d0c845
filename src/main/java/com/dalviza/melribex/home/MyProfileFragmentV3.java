/*
 * Shows the signed-in user's own profile as a staggered grid of public posts, hidden posts and
 * in-progress creations, with menu actions to edit, share or copy the profile link. onCreate
 * builds the data sets and adapter, onCreateView wires the list, the create tooltip and the
 * creation streams, and onResume builds a shared pull-to-refresh stream before calling reload.
 * reload subscribes one paginated coordinator for public posts and one for hidden posts; each
 * pages from the API, writes to the local cache and pushes cached rows into the adapter. onPause
 * drops those two subscriptions, so every resume rebuilds them.
 */
package com.dalviza.melribex.home;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.events.ActionBarEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTGuideCreateClickEvent;
import com.dalviza.melribex.profile.ProfileAdapter;
import com.dalviza.melribex.profile.ProfileAdapterV3;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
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

/**
 * Relies on MainFragment for lifecycleSubject, bindUntilEvent, bindToLifecycle,
 * consumePendingLocation and getOptionalActivity.
 */
public class MyProfileFragmentV3 extends MainFragment {
    /**
     * Built in onCreate; reload uses it for page fetches, cache writes and cache queries.
     */
    MelribexApi melribexApi;

    /**
     * Set by ButterKnife.bind in onCreateView and nulled on unbind; it is not yet bound while
     * onCreate runs.
     */
    @Bind(R.id.feed)
    RecyclerView                        feedView;
    /**
     * Only shown or hidden by the count stream when the creation-guide flag is on.
     */
    @Bind(R.id.create_tooltip)          CreateTooltipView createTooltipView;
    /**
     * Supplies the refresh events built in onResume and is also bound to both coordinators.
     */
    @Bind(R.id.myProfileSwipeContainer) SwipeRefreshLayout swipeContainer;

    /**
     * melribexCounts gets the user's public plus hidden post count from loadUser, and
     * creationRelay gets the number of in-progress creations. Together they decide whether the
     * create tooltip shows.
     */
    PublishRelay<Long> melribexCounts = PublishRelay.create();
    /**
     * Fed with the size of the uploading-creations list in onCreateView; it is combined with
     * melribexCounts only when ABTest.isCreationInProfile is true.
     */
    private PublishRelay<Integer> creationRelay = PublishRelay.create();

    /**
     * Each data set reads cursor rows through MelribexDao.payloadMapper; hasNoData on the first
     * two decides whether reload forces a network first page.
     */
    private PaginatedData<Melribex> flipagrams;
    private PaginatedData<Melribex> hiddenFlipagrams;
    private PaginatedData<Melribex> reflipagrams;
    protected ProfileAdapterV3 profileAdapter;

    /**
     * These three are replaced on every reload and cleared in onPause.
     */
    private Subscription flipagramsSubscription;
    private Subscription hiddenSubscription;
    private Subscription reflipagramsSubscription;
    /**
     * Lives until DESTROY and is replaced by each loadCreationFlipagrams call, so it survives
     * pauses.
     */
    private Subscription creationSubscription;

    /**
     * Picked once per instance; the same value sets the grid spans, the spacing decoration and the
     * adapter's item width.
     */
    private int columnCount = ABTest.isThreeColumnProfile() ? 3 : 2;

    @Override
    public final Optional<String> getTab() {
        return Optional.of(Tab.MyProfile.metricsName);
    }

    @Override
    public final Optional<String> getLocation() {
        return Optional.of(Tab.MyProfile.metricsName);
    }

    /**
     * Maps the adapter's visible tab to a metrics name: REFLIPS gives "Reflips", HIDDEN_FLIPAGRAMS
     * gives "Hidden Posts", PUBLIC_FLIPAGRAMS gives "Posts". Any other value, or no adapter yet
     * before onCreate, gives empty.
     */
    @Override
    public final Optional<String> getSubLocation() {
        return profileAdapter != null
            ? (profileAdapter.visibleData == ProfileAdapterV3.VisibleData.REFLIPS
                    ? Optional.of("Reflips")
                    : (profileAdapter.visibleData == ProfileAdapterV3.VisibleData.HIDDEN_FLIPAGRAMS
                            ? Optional.of("Hidden Posts")
                            : (profileAdapter.visibleData == ProfileAdapterV3.VisibleData.PUBLIC_FLIPAGRAMS
                                    ? Optional.of("Posts")
                                    : Optional.empty())))
            : Optional.empty();
    }

    /**
     * Empty when nobody is signed in.
     */
    @Override
    public final Optional<String> getLocationId() {
        return Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the system calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        this.setHasOptionsMenu(true);
        melribexApi       = new MelribexApi(getActivity());
        flipagrams         = new PaginatedData<>(new CursorListAdapter<Melribex>(MelribexDao.payloadMapper));
        hiddenFlipagrams   = new PaginatedData<>(new CursorListAdapter<Melribex>(MelribexDao.payloadMapper));
        reflipagrams       = new PaginatedData<>(new CursorListAdapter<Melribex>(MelribexDao.payloadMapper));
        profileAdapter     = new ProfileAdapterV3(getActivity(), feedView);
        profileAdapter.columnCount = columnCount;
        // Integer division of screen width by columns, e.g. 1080 px / 3 = 360 px per item. The
        // cast needs the adapter's context to be an Activity, which holds because it was given
        // getActivity().
        profileAdapter.itemWidth = Views.getScreenWidth((Activity) profileAdapter.context) / profileAdapter.columnCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // Must run before feedView is used below, since the field is null until bound.
        ButterKnife.bind(this, view);
        MelribexStaggeredGridLayoutManager layoutManager =
                new MelribexStaggeredGridLayoutManager(columnCount, RecyclerView.VERTICAL);
        feedView.setLayoutManager(layoutManager);
        feedView.setAdapter(profileAdapter);
        // 3 dp of spacing between cells, laid out for the same column count as the layout manager.
        feedView.addItemDecoration(new ProfileAdapterV3.SpacesItemDecoration(Graphics.dpToPx(3), columnCount));

        // Each tab switch re-applies this fragment as the metrics provider, so getSubLocation is
        // read again for the new tab.
        profileAdapter.visibleDataSubject
            .compose(RxLifecycle.bindFragment(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe(__ -> {
            MetricsGlobals.applyProvider(this);
        });
        // The adapter reports a denied storage permission; this asks again until the fragment is
        // destroyed.
        profileAdapter.permissionDeniedRelay
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe(__ -> requestStoragePermission());

        // Glide preloads images for up to 10 items ahead while scrolling, with the adapter serving
        // as both the model and the size provider.
        feedView.addOnScrollListener(new MelribexStaggeredGridRecyclerViewItemPreloader(
                new ListPreloader<>(GlideApp.with(this), profileAdapter, profileAdapter, 10)));
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.PROFILE_GUIDE_FOR_CREATION)) {
            Observable<Long> longObservable;
            // combineLatest emits only after both relays have emitted once, then sums the latest
            // of each; e.g. 0 posts plus 1 uploading gives 1.
            if (ABTest.isCreationInProfile()) {
                longObservable = Observable.combineLatest(melribexCounts, creationRelay, (fc, cc) -> fc + cc);
            } else {
                longObservable = melribexCounts;
            }
            // throttleFirst drops taps within one second after a handled tap, so a double tap does
            // not launch creation twice.
            RxView.clicks(createTooltipView)
                    .compose(RxLifecycle.bindFragment(lifecycleSubject))
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe(aVoid -> {
                        getOptionalActivity().ifPresent(activity -> {
                            CreationFlowHelper helper = new CreationFlowHelper(activity);
                            helper.promptResume = false;
                            helper.setEntryPoint(MelribexStartedEvent.EntryPoint.MyProfile).launch();
                        });
                        new MelribexTTGuideCreateClickEvent().send();
                    });
            longObservable
                    .compose(RxLifecycle.bindFragment(lifecycleSubject))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> {
                        // Any post or uploading creation hides the tooltip; only a total of 0
                        // shows it. Without isCreationInProfile, uploading creations are not
                        // counted.
                        if (count > 0) {
                            createTooltipView.hide();
                        } else {
                            createTooltipView.show();
                        }
                    });
        }

        // Subscribed after the tooltip stream above, so the first count reaches combineLatest; a
        // PublishRelay does not replay earlier values.
        Observable<List<CreationMelribex>> obs = CreationApi.getInstance().melribexDao.getUploadingFlipagrams();
        obs.map(List::size)
        .compose(RxLifecycle.bindFragment(lifecycleSubject))
        .subscribe(creationRelay);

        // Starts the creation stream that feeds in-progress items into the adapter.
        loadCreationFlipagrams();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        User user = AuthApi.getCurrentUser();

        // The menu only makes sense for a signed-in user, so a missing user fails fast.
        if (user == null) throw new IllegalStateException("user == null");

        getOptionalActivity().ifPresent(activity -> {
            activity.configureActionBar(false, false);
            activity.setToolbarSpacerVisible(true);
            // The navigation icon becomes a find-friends button; the Prefs flag picks between the
            // follow-friends screen and suggested users.
            activity.getToolbar().setNavigationIcon(R.drawable.fg_icon_actionbar_findfriends);
            activity.getToolbar().setNavigationOnClickListener(view -> {
                new ActionBarEvent().withActionAndLabel("FindFriends", "Profile").send();
                if (Prefs.isFollowFriendsEnabled()) {
                    Activities.startActivity(getActivity(), FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Profile"));
                } else {
                    Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
                }
            });
            activity.setTitle("");
        });

        // Settings, share, copy link and edit are shown; search and refresh are hidden on this
        // tab.
        Menus.setVisible(menu, R.id.menu_item_settings, true);
        Menus.setVisible(menu, R.id.menu_item_search, false);
        Menus.setVisible(menu, R.id.menu_item_refresh, false);
        Menus.setVisible(menu, R.id.menu_item_share_profile, true);
        Menus.setVisible(menu, R.id.menu_item_copy_profile_link, true);
        Menus.setVisible(menu, R.id.menu_item_edit_profile, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        User user = AuthApi.getCurrentUser();

        // Only acts when the fragment becomes visible with a signed-in user.
        if (!hidden && user!= null) {
            profileAdapter.setUser(user);

            final Map<String, Object> properties = new HashMap<>();
            properties.put("Screen", "ProfileActivity");
            MetricsClient.logEvent("Screen Shown", properties);

            final String screen = "Profile";
            // Any tab other than public posts, reflips included, is reported as "Hidden".
            final String subscreen = profileAdapter.visibleData == ProfileAdapterV3.VisibleData.PUBLIC_FLIPAGRAMS
                    ? "Flips" : "Hidden";
            StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent(screen, subscreen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending location of "hidden" opens the hidden-posts tab on arrival; other values are
        // consumed and ignored.
        consumePendingLocation()
        .filter(hiddenArgument -> "hidden".equals(hiddenArgument))
        .ifPresent(hiddenArgument -> {
            profileAdapter.setVisibleData(ProfileAdapterV3.VisibleData.HIDDEN_FLIPAGRAMS, true);
        });

        // publish with refCount shares one refresh stream among this subscriber and both
        // coordinators. It ends at PAUSE, so a fresh one is built on every resume and must be
        // assigned before reload hands it on.
        swipeRefreshes =
                OperatorPublish.create(RxSwipeRefreshLayout.refreshes(swipeContainer).compose(bindUntilEvent(FragmentEvent.PAUSE))).refCount();
        swipeRefreshes
        .compose(bindUntilEvent(FragmentEvent.PAUSE))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(__ -> { reload(true); }, RxErrors.errorAction(getActivity(), "FG/MyProfileFragmentV3"));

        // A normal resume reuses cached pages unless a data set has nothing cached.
        reload(false);
    }

    /**
     * Rebuilt in each onResume and read by reload.
     */
    private Observable<?> swipeRefreshes;

    @Override
    public void onPause() {
        super.onPause();

        // Stops both feed coordinators while paused; the creation subscription is kept until
        // destroy.
        if (flipagramsSubscription != null) {
            flipagramsSubscription.unsubscribe();
            flipagramsSubscription = null;
        }
        if (hiddenSubscription != null) {
            hiddenSubscription.unsubscribe();
            hiddenSubscription = null;
        }
        if (reflipagramsSubscription != null) {
            reflipagramsSubscription.unsubscribe();
            reflipagramsSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches each data set from its cache query once the fragment is destroyed.
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
        hiddenFlipagrams.setDataFromQuery((SqlBrite.Query) null);
        reflipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handled items return true; other ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_item_search:
                SearchActivity.start(getActivity());
                break;
            case R.id.menu_item_edit_profile: {
                Activities.startFragmentActivity(this, new Intent(getContext(), EditProfileActivity.class));
                break;
            }
            case R.id.menu_item_share_profile: {
                MelribexSharingEvent event = new MelribexSharingEvent();
                event.shareType = "ShareProfile";
                event.send();
                String sharingProfileText = getString(R.string.fg_string_sharing_profile);
                // Both texts are read from string resources, the second with the current user's
                // profile URL inserted.
                String sharingMyProfileText = getString(R.string.fg_string_sharing_my_profile, AuthApi.getCurrentUser().getProfileUrl());

                MelribexSharingEvent event1 = new MelribexSharingEvent();
                event1.shareType = "ShareProfile";
                event1.profileUserId = AuthApi.getCurrentUser() != null ? AuthApi.getCurrentUser().getId() : null;
                event1.send();
                // Sends a plain-text share with the profile text as title and body, and the
                // shorter string as subject.
                Activities.startActivity(getActivity(), new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_SUBJECT, sharingProfileText)
                    .putExtra(Intent.EXTRA_TITLE, sharingMyProfileText)
                    .putExtra(Intent.EXTRA_TEXT, sharingMyProfileText)
                    .setType("text/plain"));
                break;
            }
            case R.id.menu_item_copy_profile_link: {
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the profile URL on the clipboard under the label "profileLink", then
                // confirms with a toast.
                ClipData clip = ClipData.newPlainText("profileLink", AuthApi.getCurrentUser().getProfileUrl());
                clipboard.setPrimaryClip(clip);
                Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public final void scrollToTop() {
        feedView.smoothScrollToPosition(0);
    }

    /**
     * Only re-subscribes the creation stream; the public and hidden feeds are not reloaded here.
     */
    public final void onRefresh() {
        loadCreationFlipagrams();
    }

    /**
     * Tell {@link ProfileAdapterV3} about flipagrams that are in the process of being created
     */
    private void loadCreationFlipagrams() {
        // Ends the previous stream first so only one subscription writes to the adapter's creation
        // list.
        if (creationSubscription != null) {
            creationSubscription.unsubscribe();
        }
        creationSubscription = CreationApi.getInstance().observeAllFlipagrams()
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .filter(__ -> profileAdapter != null)
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(creationFlipagrams -> {
            if (creationFlipagrams != null) {
                // The list is always cleared and only refilled under isCreationInProfile, so with
                // that test off no creations show. Both public and hidden items are rebuilt since
                // creations can appear in either.
                profileAdapter.creationFlipagrams.clear();
                if (ABTest.isCreationInProfile()) {
                    for (CreationMelribex f : creationFlipagrams) {
                        profileAdapter.creationFlipagrams.add(f);
                    }
                }
                profileAdapter.refreshPublicItems();
                profileAdapter.refreshHiddenItems();
            }
        });
    }

    /**
     * ignoreCache is true for a pull-to-refresh and false on resume; there must be a signed-in
     * user.
     */
    private void reload(boolean ignoreCache) {
        final User user = AuthApi.getCurrentUser();

        if (user == null) {
            throw new IllegalStateException("user == null");
        }

        // Drops the previous coordinators so only the new pair feeds the adapter.
        if (flipagramsSubscription != null) {
            flipagramsSubscription.unsubscribe();
            flipagramsSubscription = null;
        }
        if (hiddenSubscription != null) {
            hiddenSubscription.unsubscribe();
            hiddenSubscription = null;
        }
        if (reflipagramsSubscription != null) {
            reflipagramsSubscription.unsubscribe();
            reflipagramsSubscription = null;
        }

        // A forced refresh empties the adapter at once; the assertion requires the main thread
        // because notifyDataSetChanged follows.
        if (ignoreCache) {
            // Clear the adapter immediately
            profileAdapter.loaded = false;
            profileAdapter.publicItems.clear();
            profileAdapter.hiddenItems.clear();
            profileAdapter.publicFlipagrams.clear();
            profileAdapter.hiddenFlipagrams.clear();
            Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
            profileAdapter.notifyDataSetChanged();
        }

        profileAdapter.setUser(user);

        // Fetches a fresh user in the background; the user set just above is shown meanwhile.
        loadUser();

        PaginatedDataViewCoordinator<Melribex> flipagramsCoordinator =
                new PaginatedDataViewCoordinator<>("MyProfile/flipagrams", flipagrams);
        // This coordinator is active only while the public-posts tab is shown.
        flipagramsCoordinator.setVisibleCondition(() -> profileAdapter.visibleData == ProfileAdapterV3.VisibleData.PUBLIC_FLIPAGRAMS)
                .bindRecyclerView(feedView)
                .bindSwipeRefresh(swipeContainer);
        flipagramsCoordinator.refreshEvents = swipeRefreshes;
        // Fetches one page after the given marker, cut off with the fragment's lifecycle.
        flipagramsCoordinator.pageLoader = (marker) ->
                melribexApi.getUserFlipagrams(user.getId(), marker).compose(bindToLifecycle());
        // The first page is inserted as a new feed page and later pages update it; the watched
        // query then emits the cached rows to dataConsumer.
        flipagramsCoordinator.setFirstPageAction((page) -> melribexApi.insertFeedPage(user.getId(), page));
        flipagramsCoordinator.setPageAction((page) -> melribexApi.updateFeedPage(user.getId(), page));
        flipagramsCoordinator.setCacheQuery(melribexApi.watchMelribexFeed(user.getId()));
        // Ignores data unless the public tab is shown. loaded becomes true when the adapter had no
        // posts or already held the same data; pending is set whenever rows arrived; the post list
        // is then replaced and items rebuilt.
        flipagramsCoordinator.dataConsumer = (data) -> {
            if (data == null) return;
            if (profileAdapter.visibleData == ProfileAdapterV3.VisibleData.PUBLIC_FLIPAGRAMS) {
                if (profileAdapter.publicFlipagrams.size() == 0 || profileAdapter.publicFlipagrams.equals(data)) {
                    profileAdapter.loaded = true;
                }
                if (data.size() > 0) {
                    profileAdapter.pending = true;
                }
                profileAdapter.publicFlipagrams.clear();
                UploadCreationMelribexManager.getInstance();
                for (Melribex f : data.data) {
                    profileAdapter.publicFlipagrams.add(f);
                }
                profileAdapter.refreshPublicItems();
            }
        };
        // Runs with the coordinator's loading state and keeps the adapter's loaded flag in step
        // with it for the next call.
        flipagramsCoordinator.loadingListener = (visible) -> {
            ProfileAdapterV3.VisibleData expecting = ProfileAdapterV3.VisibleData.PUBLIC_FLIPAGRAMS;

            Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());

            if (profileAdapter.visibleData != expecting) {
                return;
            }

            final List<FeedItemWrapper> wrappedDataItems = profileAdapter.getVisibleItems();
            final boolean wrappedDataItemsIsEmpty = wrappedDataItems == null || wrappedDataItems.size() <= 0;
            // A redraw is needed when the adapter is empty or its loaded flag differs from the new
            // state.
            final boolean emptyChanged = profileAdapter.getItemCount() == 0 || profileAdapter.loaded != visible;

            if (emptyChanged) {
                profileAdapter.notifyDataSetChanged();
            } else if (!profileAdapter.pending && !wrappedDataItemsIsEmpty) {
                profileAdapter.pending = true;
                profileAdapter.notifyDataSetChanged();
            }

            if (profileAdapter.recyclerView != null) {
                final MelribexStaggeredGridLayoutManager layoutManager = (MelribexStaggeredGridLayoutManager)
                        profileAdapter.recyclerView.getLayoutManager();
                // Each span reports its own last visible position; the largest is the grid's last
                // one, e.g. [14, 17, 15] gives 17, which is recorded for impressions.
                final int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[profileAdapter.columnCount]);
                int lastPosition = lastPositions[0];
                for (int position : lastPositions) {
                    lastPosition = Math.max(lastPosition, position);
                }
                StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(lastPosition);
            }

            profileAdapter.loaded = visible;
        };
        // Forces a network first page on a forced refresh or when nothing is cached yet.
        flipagramsSubscription = flipagramsCoordinator.subscribe(ignoreCache || flipagrams.hasNoData());

        // Mirrors the public coordinator but uses the hidden-posts endpoints, cache writes and
        // query.
        PaginatedDataViewCoordinator<Melribex> hiddenCoordinator =
                new PaginatedDataViewCoordinator<>("MyProfile/hiddenFlipagrams", hiddenFlipagrams);
        hiddenCoordinator.setVisibleCondition(() -> profileAdapter.visibleData == ProfileAdapterV3.VisibleData.HIDDEN_FLIPAGRAMS)
                .bindRecyclerView(feedView)
                .bindSwipeRefresh(swipeContainer);
        hiddenCoordinator.refreshEvents = swipeRefreshes;
        hiddenCoordinator.pageLoader = (marker) ->
                melribexApi.getHiddenFlipagrams(user.getId(), marker).compose(bindToLifecycle());
        hiddenCoordinator.setFirstPageAction((page) -> melribexApi.saveHiddenFlipagramsFirstPage(user.getId(), page));
        hiddenCoordinator.setPageAction((page) -> melribexApi.saveHiddenFlipagramsNextPage(user.getId(), page));
        hiddenCoordinator.setCacheQuery(melribexApi.hiddenFlipagramsQuery(user.getId()));
        hiddenCoordinator.dataConsumer = (data) -> {
            if (data == null) return;
            // Taken on the public tab too, so the hidden tab has its posts when it is opened.
            if (profileAdapter.visibleData != ProfileAdapterV3.VisibleData.REFLIPS) {
                // Same loaded and pending rules as the public consumer, applied to the hidden
                // list.
                if (profileAdapter.hiddenFlipagrams.size() == 0 || profileAdapter.hiddenFlipagrams.equals(data)) {
                    profileAdapter.loaded = true;
                }
                if (data.size() > 0) {
                    profileAdapter.pending = true;
                }
                profileAdapter.hiddenFlipagrams.clear();
                UploadCreationMelribexManager.getInstance();
                for (Melribex f : data.data) {
                    profileAdapter.hiddenFlipagrams.add(f);
                }
                profileAdapter.refreshHiddenItems();
            }
        };
        // Like the public feed, an empty cache forces a network first page.
        hiddenSubscription = hiddenCoordinator.subscribe(ignoreCache || hiddenFlipagrams.hasNoData());
    }

    protected final void requestStoragePermission() {
        // When asked before and the system no longer offers a rationale, the permission counts as
        // permanently denied and checkPermissions is called instead of relying on a prompt.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            boolean askedBefore = ((RxBaseActivity) getActivity()).getSharedPreferences("Permissions", Context.MODE_PRIVATE)
                    .getBoolean("AskedAboutStorage", false);
            if (askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // permanently denied
                ((RxBaseActivity) getActivity()).permissionHelper.checkPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
            }
        }
        ((RxBaseActivity) getActivity()).permissionHelper.checkOrRequest(99, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        ((RxBaseActivity) getActivity()).getSharedPreferences("Permissions", Context.MODE_PRIVATE)
                .edit().putBoolean("AskedAboutStorage", true).apply();
    }

    /**
     * Updates the adapter with the fetched user. When the creation-guide flag is on, it also emits
     * public plus hidden post counts into melribexCounts, e.g. 4 public and 2 hidden give 6, which
     * hides the tooltip.
     */
    protected void loadUser() {
        // Load the user asynchronously
        AuthApi.fetchCurrentUser((RxBaseActivity) getActivity(), user -> {
            profileAdapter.setUser(user);
            Observable.just(user)
            .filter(__ -> ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.PROFILE_GUIDE_FOR_CREATION))
            .map(User::getCounts)
            .map(userCounts -> userCounts.getFlipagrams() + userCounts.getHiddenFlipagrams())
            .subscribe(melribexCounts);
        });
    }
}
