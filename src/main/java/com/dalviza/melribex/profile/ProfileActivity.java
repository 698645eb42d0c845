/*
 * Shows one user's profile. The user comes from intent extras or saved state and is fetched again
 * from UserApi on each resume and each pull to refresh. The grid of that user's items is loaded by
 * a PaginatedDataViewCoordinator only when the fetched user is public or followed by the viewer.
 * The activity and ProfileAdapter share the current user: the adapter's follow, unfollow and
 * pending-request subjects go through UserApi calls, and each returned user is pushed back into
 * the adapter. onCreate must run first, since it builds the APIs, the adapter and the shared
 * swipeRefreshes stream that refreshUser relies on. The options menu covers messaging, sharing,
 * copying the link, reporting, blocking and unblocking.
 */
package com.dalviza.melribex.profile;

import java.util.List;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserApi$$Lambda$6;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.feed.GestureViewControlHelper;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Profile screen for one user, identified by a User parcelable or a user id extra. The melribex
 * grid is loaded only when the profile is public or followed by the viewer.
 */
public class ProfileActivity extends RxBaseFeedActivity {

    /**
     * Extra keys are built with ActivityConstants.extraName. userExtra carries a User parcelable
     * and userIdExtra a plain id string, and either one is enough to identify the profile.
     */
    private static final String userIdExtra = ActivityConstants.extraName("USER_ID");
    public static final String showSlideAnimationExtra = ActivityConstants.extraName("SHOW_SLIDE_ANIMATION");
    public static final String supportSlideOutExtra = ActivityConstants.extraName("EXTRA_SUPPORT_SLIDE_OUT");
    private static final String userExtra = ActivityConstants.extraName("USER");

    /**
     * These fields are filled by ProfileActivity$$ViewBinder through ButterKnife.bind in onCreate
     * and cannot be used before that call.
     */
    @Bind(R.id.fg_tool_bar_assembly) View toolbarAssembly;
    @Bind(R.id.feed) RecyclerView feed;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;

    /**
     * Both flags are read from the intent in onCreate. showSlideAnimation makes finish() play the
     * reverse slide, and supportSlideOut enables a right-swipe gesture that acts as back.
     */
    private boolean showSlideAnimation;
    private GestureViewControlHelper gestureHelper;
    private boolean supportSlideOut;

    UserApi userApi;
    MelribexApi melribexApi;
    /**
     * A paginated store backed by a cursor list that uses MelribexDao.payloadMapper. The
     * coordinator built in refreshUser loads pages into it.
     */
    PaginatedData<Melribex> flipagrams;
    ProfileAdapter adapter;

    /**
     * userId is what refreshUser fetches, while user is the last known object. user can stay null
     * until the first fetch succeeds.
     */
    String userId;
    User user;
    /**
     * The shared stream of pull-to-refresh events, used both by the reset handler in onCreate and
     * by each coordinator.
     */
    Observable<?> swipeRefreshes;
    /**
     * The coordinator subscription from the latest successful fetch. It is replaced on each fetch
     * and cancelled in onPause.
     */
    Subscription subscription;


    @Override
    public final Optional<String> location() {
        return Optional.of("Profile");
    }

    @Override
    public final Optional<String> subLocation() {
        // Maps the adapter's visible data to a metrics label: HIDDEN_FLIPAGRAMS gives "Hidden",
        // LIKED_FLIPAGRAMS gives "Liked", and anything else gives "Flips". The result is empty
        // while adapter or its visibleData is null.
        return Optional.ofNullable(adapter).map(a -> a.visibleData).map(v -> {
            String val = "Flips";
            if (v == ProfileAdapter.VisibleData.HIDDEN_FLIPAGRAMS) {
                val = "Hidden";
            } else if (v == ProfileAdapter.VisibleData.LIKED_FLIPAGRAMS) {
                val = "Liked";
            }

            return val;
        });
    }

    @Override
    public final Optional<String> locationId() {
        // Stays empty until a user object is known, even when userId is already set.
        return Optional.ofNullable(user).map(u -> u.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must come before any use of the bound views below.
        ButterKnife.bind(this);

        configureActionBar(false, true);

        // A missing intent or a missing extra both give false.
        this.showSlideAnimation = Optional.ofNullable(getIntent()).map(i -> i.getBooleanExtra(showSlideAnimationExtra, false)).orElse(false);
        this.supportSlideOut = Optional.ofNullable(getIntent()).map(i -> i.getBooleanExtra(supportSlideOutExtra, false)).orElse(false);

        // Change the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        // With no intent extras it falls back to Bundles.getActivityExtrasOrEmpty. Otherwise the
        // intent extras are merged with the saved state, so a User stored by onSaveInstanceState
        // can be read back after recreation.
        final Bundle data =
            getIntent().getExtras() == null ? Bundles.getActivityExtrasOrEmpty(this, savedInstanceState) :
            Bundles.merge(getIntent().getExtras(), savedInstanceState);
        user = data.getParcelable(userExtra);
        // The parcelable's id takes priority. The plain id extra is used only when no User was
        // passed, and userId stays null if neither is present.
        userId = Optional.ofNullable(user).map(u -> u.getId()).orElse(data.getString(userIdExtra, null));

        melribexApi = new MelribexApi(this);
        userApi = new UserApi();
        flipagrams      = new PaginatedData<>(new CursorListAdapter<Melribex>(MelribexDao.payloadMapper));
        // The adapter must exist before setAdapter and before its subjects are subscribed further
        // down.
        adapter = new ProfileAdapter(this, feed);

        final TrackingGlobals trackingGlobals = new TrackingGlobals();
        shouldTrack(trackingGlobals);
        adapter.trackingGlobals = trackingGlobals;
        adapter.updateColumnWidth();
        adapter.setUser(user);

        // A three-column vertical staggered grid.
        feed.setLayoutManager(new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        feed.setAdapter(adapter);

        feed.addItemDecoration(new StaggeredGridLayoutItemDecoration());
        // Preloads Glide images ahead of the scroll position. The adapter serves as both the model
        // provider and the size provider, with up to 10 items preloaded.
        feed.addOnScrollListener(new MelribexStaggeredGridRecyclerViewItemPreloader(new ListPreloader<>(GlideApp.with(this), adapter, adapter, 10)));

        // publish().autoConnect() makes all subscribers share one refresh listener, which connects
        // on the first subscription. Binding to DESTROY ends the stream with the activity.
        swipeRefreshes = RxSwipeRefreshLayout.refreshes(swipeContainer)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .publish()
            .autoConnect();

        // When the viewer is logged out, a follow tap is dropped and a login prompt is shown
        // instead. Otherwise the user returned by the follow call goes back into the adapter.
        adapter.followSubject
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .filter(o -> {
                if (! AuthApi.isLoggedIn()) {
                    promptLogin("Follow");
                    return false;
                }

                return true;
            })
            .flatMap(o -> userApi.followUser(o.getId()).compose(errorLoggingTransformer()))
            .subscribe(adapter::setUser, RxErrors.errorAction(this, "FG/ProfileActivity"));

        // Unfollow sends the request directly and hands the returned user to the adapter.
        adapter.unfollowSubject
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(o -> userApi.unfollowUser(o.getId()).compose(errorLoggingTransformer()))
            .subscribe(adapter::setUser, RxErrors.errorAction(this, "FG/ProfileActivity"));

        // Switching between the flips, hidden and liked tabs re-applies the metrics provider, so
        // subLocation reports the new tab.
        adapter.visibleDataSubject
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                MetricsGlobals.applyProvider(this);
            });

        // true approves and false rejects the pending follow request for this profile's userId.
        // The returned user then refreshes the adapter.
        adapter.pendingSubject
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(o -> (o ? userApi.approveFollowRequest(userId) : userApi.rejectFollowRequest(userId)).compose(errorLoggingTransformer()))
            .compose(errorLoggingTransformer())
            .subscribe(adapter::setUser, RxErrors.errorAction(this, "FG/ProfileActivity"));

        // A pull to refresh clears the adapter's data and fetches the user again, which also
        // rebuilds the coordinator.
        swipeRefreshes
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(o -> {
                adapter.resetData();
                refreshUser(user);
            }, RxErrors.errorAction(this, "FG/ProfileActivity"));

        setTitle("");

        // Enable slide gesture if necessary
        if (supportSlideOut) {
            // A right slide on the feed goes through onBackPressed, so the impression event is
            // still sent.
            gestureHelper = new GestureViewControlHelper(feed);
            gestureHelper.attachListener();
            gestureHelper.rightSlideListener = view -> onBackPressed();
        }

        // Update the toolbar's shadow on scroll
        final float elevation = getResources().getDimension(R.dimen.fg_app_bar_elevation);
        // The toolbar gets its elevation once the feed has scrolled away from the top, and the
        // elevation returns to zero at the top. canScrollVertically(-1) is false when nothing is
        // above. The check is guarded to Lollipop and later, where setElevation is available.
        feed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final boolean reachedTop = ! recyclerView.canScrollVertically(-1);
                    if (! reachedTop) {
                        toolbarAssembly.setElevation(elevation);
                    } else {
                        toolbarAssembly.setElevation(0);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity restore the last loaded user instead of only the id.
        outState.putParcelable(userExtra, user);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches on every resume, because onPause cancels the coordinator and the fetch itself is
        // bound to PAUSE.
        refreshUser(user);
        // The sub-location is "Flips" only for PUBLIC_FLIPAGRAMS. Both liked and hidden report
        // "Hidden" here.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().startEvent("Profile",
                adapter.visibleData == ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS ? "Flips" : "Hidden");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops paging and cache updates while paused. onResume rebuilds them through refreshUser.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the query behind the paginated data when the activity goes away.
        flipagrams.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    public void onBackPressed() {
        // Sends the grid impression event before leaving, on the hardware back button and on the
        // slide gesture alike.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Message is hidden on the viewer's own profile. Block and unblock depend on the
        // blocked-by-you status, so only one of them can show, and both are hidden while user is
        // null. Block is also hidden on the viewer's own profile.
        Menus.setVisible(menu, R.id.menu_item_message, !Users.isCurrentUser(user));
        Menus.setVisible(menu, R.id.menu_item_share_profile, true);
        Menus.setVisible(menu, R.id.menu_item_copy_profile_link, true);
        Menus.setVisible(menu, R.id.menu_item_report_user, true);
        Menus.setVisible(menu, R.id.menu_item_unblock_user, user != null && user.getRelationshipStatus().isBlockedByYou());
        Menus.setVisible(menu, R.id.menu_item_block_user, user != null && !user.getRelationshipStatus().isBlockedByYou()
              && !Users.isCurrentUser(user));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items return true. Unknown ids are passed to the superclass, whose result is
        // returned.
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.menu_item_message:
                // Messaging needs both a loaded user and a login. Each missing one shows a toast
                // or a prompt and stops.
                if (user == null) {
                    Toasts.forResource(R.string.fg_string_error_loading_user).show();
                    break;
                }

                if (! AuthApi.isLoggedIn()) {
                    promptLogin("Send DM");
                    break;
                }
                ChatRoomHelper.startWithUser(this, user);
                break;
            case R.id.menu_item_share_profile:
                if (user == null) {
                    break;
                }
                // The sharing metrics event uses userId, so it is recorded even when the profile
                // was opened by id.
                final MelribexSharingEvent evt = new MelribexSharingEvent();
                evt.shareType = "ShareProfile";
                evt.profileUserId = userId;
                evt.sendEvent();

                // For the viewer's own profile, the text is the sharing string formatted with the
                // link. For anyone else, the display name is formatted in and the link is appended
                // after a space. The subject differs only for the viewer's own profile.
                final String shortText = Users.isCurrentUser(user) ?
                        getString(R.string.fg_string_sharing_profile_other, user.getProfileUrl()) :
                        getString(R.string.fg_string_sharing_profile_other, Users.getDisplayName(user)) + " " + user.getProfileUrl();
                final String subjectText = Users.isCurrentUser(user) ? getString(R.string.fg_string_sharing_profile) : shortText;

                Activities.startActivity(this, new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, subjectText)
                        .putExtra(Intent.EXTRA_TITLE, shortText)
                        .putExtra(Intent.EXTRA_TEXT, shortText)
                        .setType("text/plain"));
                break;
            case R.id.menu_item_copy_profile_link:
                if (user == null) {
                    break;
                }

                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied link is the base URL from Prefs, then "/", then the username.
                clipboard.setPrimaryClip(ClipData.newPlainText("profileLink", Prefs.getDotcomBaseUrl() + "/" + user.getUsername()));
                Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();

                break;
            case R.id.menu_item_report_user:
                // Report the user when the action button is pressed
                if (user == null) {
                    break;
                }
                // The report call runs on the io scheduler and its result is unwrapped by the
                // AbstractApi and UserApi mappers. It is dropped if the activity pauses first, and
                // the toast appears only when a result arrives.
                Observable.<String>just(user.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(u -> userApi.userService.reportUser(u)
                            .subscribeOn(Schedulers.io())
                            .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                            .map(UserApi$$Lambda$6.lambdaFactory$())
                            .compose(bindUntilEvent(ActivityEvent.PAUSE))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(errorLoggingTransformer()))
                    .subscribe(u -> {
                        Toasts.forResource(R.string.fg_string_report_user_reported).show();
                    });
                break;
            case R.id.menu_item_block_user:
                // Block the user when the action button is pressed
                if (user == null) {
                    break;
                }
                if (! AuthApi.isLoggedIn()) {
                    promptLogin("Block");
                    break;
                }
                // Block requires a login. The returned user replaces the current one, and
                // rebuilding the menu then swaps block for unblock.
                Observable.<String>just(user.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(u -> userApi.blockUser(u)
                            .compose(bindUntilEvent(ActivityEvent.PAUSE))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(errorLoggingTransformer()))
                    .subscribe(u -> {
                        user = u;
                        this.adapter.setUser(user);
                        Toasts.forResource(R.string.fg_string_user_blocked).show();
                        invalidateOptionsMenu();
                    });
                break;
            case R.id.menu_item_unblock_user:
                // Unblock the user when the action button is pressed
                if (user == null) {
                    break;
                }
                // The unblock response is mapped to a User from its "user" field. That user
                // becomes the current one, and the menu is rebuilt.
                Observable.<String>just(user.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(u -> userApi.relationshipService.unblockUser(u)
                            .subscribeOn(Schedulers.io())
                            .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                            .map(AbstractApi$$Lambda$6.create(User.class, "user"))
                            .compose(bindUntilEvent(ActivityEvent.PAUSE))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(errorLoggingTransformer()))
                    .subscribe(u -> {
                        user = (User) u;
                        this.adapter.setUser(user);
                        Toasts.forResource(R.string.fg_string_user_unblocked).show();
                        invalidateOptionsMenu();
                    });
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Business logic
    private void setUser(@Nullable User user) {
        // Stores the user, pushes it to the adapter, re-applies metrics and rebuilds the menu, so
        // the menu's visibility always follows the latest user.
        this.user = user;

        if (user != null) {
            adapter.setUser(user);
        } else {
            adapter.setUser(null);
        }

        MetricsGlobals.applyProvider(this);
        invalidateOptionsMenu();
    }

    private void refreshUser(@Nullable User user) {
        // Shows the known user at once, then fetches the latest one by userId. The fetch ends on
        // PAUSE.
        setUser(user);

        userApi.getUser(userId)
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loaded -> {
                    // Cancels the previous coordinator, so after repeated refreshes only one
                    // coordinator feeds the adapter.
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                        subscription = null;
                    }
                    setUser(loaded);
                    // A private profile that the viewer does not follow gets no grid loading, and
                    // the previous coordinator stays cancelled.
                    if (Users.isPublic(loaded) || Users.isFollowedByYou(loaded)) {
                        // Impressions are tracked only while the public tab is visible. The
                        // initial load is turned off, and the swipe container is bound so that
                        // refreshes drive loading.
                        PaginatedDataViewCoordinator initCoordinator =
                            new PaginatedDataViewCoordinator<>(flipagrams)
                                .setTrackingCondition(() -> adapter.visibleData ==
                                        ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS)
                                .bindRecyclerView(feed).setInitialLoad(false)
                                .bindSwipeRefresh(swipeContainer);
                        // The coordinator reuses the published refresh stream instead of attaching
                        // a second listener.
                        initCoordinator.refreshEvents = swipeRefreshes;
                        // Each page is requested by its token for the fetched user's id, with
                        // errors logged.
                        initCoordinator.pageLoader =
                                page -> melribexApi.getUserFlipagrams(loaded.getId(), (String) page).compose(errorLoggingTransformer());
                        // The first page is inserted into the local feed for that user, later
                        // pages update it, and the cache query watches that feed. The adapter
                        // receives its data from that watch.
                        PaginatedDataViewCoordinator<Melribex> coordinator = initCoordinator
                                .setFirstPageAction(page -> melribexApi.insertFeedPage(loaded.getId(), (Page<List<Melribex>>) page))
                                .setPageAction(page -> melribexApi.updateFeedPage(loaded.getId(), (Page<List<Melribex>>) page))
                                .setCacheQuery(melribexApi.watchMelribexFeed(loaded.getId()));
                        coordinator.dataConsumer = data -> {
                            adapter.setFlipagrams(data);
                        };
                        // When the loaded flag is true the spinner stops. The flag is always
                        // passed to the adapter for the public tab.
                        coordinator.loadingListener = l -> {
                            if ((boolean) l) {
                                swipeContainer.setRefreshing(false);
                            }
                            adapter.setDataLoaded((boolean) l,
                                    ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS);
                        };
                        subscription = coordinator.subscribe();
                    }
            }, err -> {
                // Any fetch failure shows a dialog that cannot be cancelled and closes the screen
                // when confirmed.
                Dialogs.createOkDialogWithListenerByResId(this, R.string.fg_string_error_user_does_not_exist, (dialog1, which) -> {
                    finish();
                }).setCancelable(false);
            });
    }

    /**
     * Passes the whole User, so the screen can show it before the fetch finishes.
     */
    public static void startWithUser(Activity activity, User user) {
        final Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra(userExtra, user);

        Activities.startActivity(activity, intent);
    }

    /**
     * Same as startWithUser, from any context.
     */
    public static void start(Context context, User user) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(userExtra, user);

        Activities.startActivity(context, intent);
    }

    /**
     * Passes only the id, so the header stays empty until the fetch completes.
     */
    public static void startWithUserId(Context context, String userId) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(userIdExtra, userId);

        Activities.startActivity(context, intent);
    }

    /**
     * Also turns on the slide animation and right-swipe back. finish() plays the reverse pair of
     * animations.
     */
    public static void startWithSlideAnimation(Context context, String userId) {
        final Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(userIdExtra, userId);
        intent.putExtra(showSlideAnimationExtra, true);
        intent.putExtra(supportSlideOutExtra, true);

        Activities.startActivityWithTransition(
                context, intent, R.anim.fg_slide_in_from_right, R.anim.fg_slide_out_to_left);
    }

    /**
     * Resolves a username through the user service and then opens the profile by id. Errors are
     * transformed and shown with the application context.
     */
    public static void startByUsername(Context context, @NonNull String username) {
        final Context appCtx = context.getApplicationContext();

        new UserApi().userService.getUserByUsername(username)
            .subscribeOn(Schedulers.io())
            .compose(AbstractApi$$Lambda$10.lambdaFactory$())
            .map(AbstractApi$$Lambda$6.create(User.class, "user"))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxErrors.errorTransformer(appCtx))
            .subscribe(
                user -> {
                    startWithUserId(context, ((User) user).getId());
                },
                err  -> {
                    RxErrors.showError(appCtx, (Throwable) err);
                });
    }

    ////////////////////////////////////////////////////////////////////////////
    // Helpers
    private void promptLogin(final String eventLabel) {
        // Send event
        new RegistrationPromptSeenEvent().setRegistrationPrompt(eventLabel).send();

        // Display the prompt
        final LoginDialogFragment dialogFragment =
                LoginDialogFragment.newInstance(LoginLocationType.PROFILE);
        dialogFragment.show(getSupportFragmentManager(), "FG/ProfileActivity");
        // The relay subscription is bound to the dialog's DESTROY, so each prompt's subscription
        // ends with its own dialog.
        dialogFragment.authRelay
            .compose(dialogFragment.bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            // The profile is fetched again with the new login.
            .subscribe(nothing -> refreshUser(user));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Animation
    @Override
    public void finish() {
        super.finish();

        // Reverses the slide for screens opened with startWithSlideAnimation. It runs after
        // super.finish so that it overrides the default transition.
        if (showSlideAnimation) {
            overridePendingTransition(R.anim.fg_slide_in_from_left, R.anim.fg_slide_out_to_right);
        }
    }
}
