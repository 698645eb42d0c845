/*
 * Runs a user's profile screen: it inflates the layout, binds the views and sets up a three-column
 * staggered feed backed by ProfileAdapter. loadProfile fetches the profile by username through
 * UserApi. When the user is public or followed by the viewer, a PaginatedDataViewCoordinator pages
 * their flipagrams into the PaginatedData and pushes each update into the adapter. A shared
 * refreshSignal built from swipe refreshes restarts loadProfile and is also handed to each
 * coordinator. The follow, unfollow and toggle click streams from the adapter call UserApi and
 * give the returned User to the adapter, and the more menu handles sharing, link copying,
 * reporting and blocking. dataSubscription holds the active paging subscription and is cancelled
 * on refresh, on pause and before a new one starts.
 */
package com.dalviza.melribex.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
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
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.TrackingGlobalsGenerator;
import com.dalviza.melribex.metrics.TrackingGlobalsProvider;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.upgrade.UpgradeDialog;
import com.dalviza.melribex.upgrade.UpgradeSettingManager;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorPublish;
import rx.schedulers.Schedulers;

/**
 * Shows a user's profile together with their flipagrams.
 */
public class ProfileFragment extends RxBaseFragment implements TrackingGlobalsGenerator, TrackingGlobalsProvider {

    /**
     * ProfileFragment$$ViewBinder fills these when ButterKnife.bind runs in onCreateView and its
     * unbind sets them back to null, so they are only usable while the view is bound.
     */
    @Bind(R.id.toolbar_container) View toolbarContainer;
    @Bind(R.id.feed)              RecyclerView feed;
    @Bind(R.id.swipeContainer)    SwipeRefreshLayout swipeContainer;
    @Bind(R.id.back_button)       Button backButton;
    @Bind(R.id.dm_message)        Button dmButton;
    @Bind(R.id.button_more)       Button moreButton;

    @Retention(RetentionPolicy.SOURCE)
    @IntRange
    @interface ProfileToolbarOptions {}

    public String username;
    public User user;
    public ProfileAdapter adapter;
    UserApi userApi;
    MelribexApi melribexApi;
    /**
     * Paged flipagram list whose rows are mapped by MelribexDao.MAPPER; loadProfile hands it to
     * the coordinator, which passes updates to the adapter through setData.
     */
    PaginatedData<Melribex> flipagrams;
    private boolean refreshOnStart;
    /**
     * Shared refresh stream used both by the reload handler in onCreateView and by every
     * coordinator created in loadProfile, so a single swipe reaches both.
     */
    Observable<?> refreshSignal;
    public Melribex melribex;
    /**
     * Subscription of the running paging coordinator, or null when none is active. Each path
     * unsubscribes and clears it before anything replaces it, so two coordinators never feed
     * setData on the same adapter.
     */
    Subscription dataSubscription;
    /**
     * Values pushed to this relay are copied into melribex by the handler set up in onCreateView.
     */
    public BehaviorRelay<Melribex> selectedMelribex2 = BehaviorRelay.create();
    /**
     * Shared with the adapter in onCreateView and created there only if setTrackingGlobals has not
     * supplied one, so setTrackingGlobals must run before the view is created for the adapter to
     * get it.
     */
    private TrackingGlobals trackingGlobals;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        Bundle args = getArguments();
        if (args != null) {
            username = args.getString(ProfileActivity.EXTRA_USERNAME);
            user = args.getParcelable("USER");
            refreshOnStart = args.getBoolean(ProfileActivity.EXTRA_REFRESH, false);
        }

        melribexApi = new MelribexApi(getContext());
        userApi = new UserApi();
        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.MAPPER));

        // The cast requires the host activity to be an RxBaseFeedActivity; any other host throws
        // ClassCastException here.
        adapter = new ProfileAdapter(((RxBaseFeedActivity) getActivity()), feed);
        if (this.trackingGlobals == null) {
            this.trackingGlobals = new TrackingGlobals();
        }
        adapter.trackingGlobals = this.trackingGlobals;
        adapter.initialize();

        feed.setLayoutManager(new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        feed.setAdapter(adapter);
        feed.a(new StaggeredGridLayoutItemDecoration());
        // The adapter is passed to Glide's ListPreloader as both the model provider and the size
        // provider, so images for upcoming grid cells can be requested ahead of scrolling.
        feed.a(new MelribexStaggeredGridRecyclerViewItemPreloader(new ListPreloader<>(GlideApp.with(this), adapter, adapter)));

        // Swipe refreshes are turned into one shared stream, so the reload handler below and each
        // coordinator built in loadProfile see the same refresh events.
        refreshSignal = OperatorPublish.create(RxSwipeRefreshLayout.refreshes(swipeContainer).b(RxView.a(feed))).a();

        refreshSignal.b(RxView.a(feed)).a(signal -> {
            // Cancel paging before the reset so the old coordinator cannot push stale pages into
            // the cleared adapter.
            if (dataSubscription != null) {
                dataSubscription.unsubscribe();
                dataSubscription = null;
            }

            adapter.reset();
            // Passing the current user lets the header redraw at once while getUser fetches a
            // fresh copy.
            loadProfile(user);
        }, error -> {
            // Errors are shown only while the fragment is attached and not being removed, because
            // getContext returns null once the fragment is detached.
            if (isAdded() && !isRemoving()) {
                RxErrors.showError(getContext(), "FG/ProfileFragment");
            }
        });

        // Remember the most recently selected melribex
        selectedMelribex2.c(selectedMelribex -> {
            melribex = selectedMelribex;
        });

        // Set up follow user activity
        adapter.followClicks.b(RxView.a(feed)).a(AndroidSchedulers.a()).d(__ -> {
            // A logged-out user is sent to promptSignIn, which shows either the upgrade dialog or
            // the login dialog, and this check answers false; only a signed-in user gets true.
            if (!AuthApi.isLoggedIn()) {
                promptSignIn("Follow");
                return false;
            }
            return true;
        }).e(followedUser -> userApi.follow(((User) followedUser).getId()).a(bindToLifecycle())).a(this.adapter::setUser, error -> {
            if (isAdded() && !isRemoving()) {
                RxErrors.showError(getContext(), "FG/ProfileFragment");
            }
        });

        // Set up unfollow user activity
        adapter.unfollowClicks.b(RxView.a(feed)).a(AndroidSchedulers.a())
                .e(unfollowedUser -> userApi.unfollow(((User) unfollowedUser).getId()).a(bindToLifecycle()))
                 .a(this.adapter::setUser, error -> {
                     if (isAdded() && !isRemoving()) {
                         RxErrors.showError(getContext(), "FG/ProfileFragment");
                     }
                 });

        // Update the metrics globals whenever the adapter reports a change
        adapter.metricsUpdates.b(RxView.a(feed)).a(AndroidSchedulers.a()).c(userAction -> MetricsGlobals.update((RxBaseActivity) getActivity()));

        // Forward the adapter's on/off toggle for this profile
        adapter.toggleClicks.b(RxView.a(feed)).a(AndroidSchedulers.a())
                .e(enabled -> ((boolean) ((Boolean) enabled)) ? userApi.enableForUser(username) : userApi.disableForUser(username))
                .a(bindToLifecycle()).a(this.adapter::setUser, error -> {
                    if (isAdded() && !isRemoving()) {
                        RxErrors.showError(getContext(), "FG/ProfileFragment");
                    }
                });

        // Refresh right away when the arguments ask for it
        if(refreshOnStart) {
            refresh();
        }

        backButton.setOnClickListener(v -> getActivity().onBackPressed());

        moreButton.setOnClickListener(v -> {
            // Evaluated on every tap, so the last row says block or unblock according to the
            // user's current relationship; a null user counts as not blocked.
            boolean isUserBlocked = (user != null && user.getRelationshipStatus().isBlockedByYou());
            CharSequence[] items = {
                    getString(R.string.fg_string_share),
                    getString(R.string.fg_string_copy_profile_link),
                    getString(R.string.fg_string_report_inappropriate),
                    isUserBlocked ? getString(R.string.fg_string_unblock_user) : getString(R.string.fg_string_block_user)
            };

            // which is the row index into items: 0 share, 1 copy link, 2 report, 3 block or
            // unblock. Every action is skipped while user is null.
            Dialogs.showOptions(getContext(), items, (dialog, which) -> {
                switch (which) {
                    case 0:
                        if (user != null) {
                            // When the upgrade setting asks for a popup, the upgrade dialog is
                            // shown and nothing is shared.
                            if (UpgradeSettingManager.getInstance().shouldPopupOnUserAction()) {
                                UpgradeDialog upgradeDialog = UpgradeDialog.newInstance();
                                upgradeDialog.source = "interaction";
                                upgradeDialog.showDialog(getFragmentManager());
                            } else {
                                MelribexSharingEvent event = new MelribexSharingEvent();
                                event.melribexId = "ShareProfile";
                                event.sharePlatform = username;
                                event.send();

                                // For the current user, the text is the profile URL formatted into
                                // the sharing string. For anyone else, it is the display name
                                // formatted in, followed by a space and the URL, and that same
                                // text also becomes the subject.
                                String text;
                                if (Users.isCurrentUser(user)) {
                                    text = getString(R.string.fg_string_sharing_profile_other, user.getProfileUrl());
                                } else {
                                    text = getString(R.string.fg_string_sharing_profile_other, Users.getDisplayName(user)) + " " + user.getProfileUrl();
                                }
                                String subject = Users.isCurrentUser(user) ? getString(R.string.fg_string_sharing_profile) : text;

                                Activities.startActivity(this, new Intent()
                                        .setAction(Intent.ACTION_SEND)
                                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                                        .putExtra(Intent.EXTRA_TITLE, text)
                                        .putExtra(Intent.EXTRA_TEXT, text)
                                        .setType("text/plain"));
                            }
                        }
                        break;

                    case 1:
                        if (user != null) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The copied link is Prefs.getProfileBaseUrl plus "/" plus the
                            // username, not the user.getProfileUrl value that sharing uses.
                            ClipData clip = ClipData.newPlainText("profileLink", Prefs.getProfileBaseUrl() + "/" + user.getUsername());
                            clipboard.setPrimaryClip(clip);
                            Toasts.of(R.string.fg_string_copy_share_link_successfully).show();
                        }
                        break;

                    case 2:
                        if (user != null) {
                            // Wraps the user id in a stream and passes it to
                            // reportService.reportUser; the toast appears once a reported value
                            // arrives.
                            Observable.b(user.getId())
                                    .a(AndroidSchedulers.a())
                                    .e(userId -> userApi.reportService.reportUser((String) userId)
                                                                          .b(Schedulers.d())
                                                                          .a(AbstractApi$$Lambda$10.lambdaFactory$())
                                                                          .f(UserApi$$Lambda$6.a())
                                                                          .b(RxView.a(feed))
                                                                          .a(AndroidSchedulers.a())
                                                                          .a(bindToLifecycle()))
                                    .c(reported -> Toasts.of(R.string.fg_string_report_user_reported).show());
                        }
                        break;

                    case 3:
                        // isUserBlocked was captured when the menu opened, so this branch follows
                        // the label the user saw even if user has changed since.
                        if (isUserBlocked) {
                            if (user != null) {
                                // Unblocking calls userService.unblockUser directly and, unlike
                                // blocking below, does not check sign-in.
                                Observable.b(user.getId())
                                        .a(AndroidSchedulers.a())
                                        .e(userId -> userApi.userService.unblockUser((String) userId)
                                                .b(Schedulers.d())
                                                .a(AbstractApi$$Lambda$10.lambdaFactory$())
                                                .f(AbstractApi$$Lambda$6.create(User.class, "user"))
                                                .b(RxView.a(feed))
                                                .a(AndroidSchedulers.a())
                                                .a(bindToLifecycle()))
                                        .c(unblockedUser -> {
                                            // The returned User replaces both the fragment's and
                                            // the adapter's copy, so the next time the menu opens
                                            // the last row shows the new block state.
                                            user = (User) unblockedUser;
                                            adapter.setUser(user);
                                            Toasts.of(R.string.fg_string_user_unblocked).show();
                                        });
                            }
                        } else if (user != null) {
                            // A logged-out user gets the sign-in prompt, and its event is labelled
                            // "Block".
                            if (!AuthApi.isLoggedIn()) {
                                promptSignIn("Block");
                            } else {
                                Observable.b(user.getId())
                                        .a(AndroidSchedulers.a())
                                        .e(userId -> userApi.block((String) userId).b(RxView.a(feed)).a(AndroidSchedulers.a()).a(bindToLifecycle()))
                                        .c(blockedUser -> {
                                            user = (User) blockedUser;
                                            adapter.setUser(user);
                                            Toasts.of(R.string.fg_string_user_blocked).show();
                                        });
                            }
                        }
                        break;

                    default:
                        break;
                }
            });
        });

        dmButton.setOnClickListener(view1 -> {
            // The checks run in this order, so a missing user shows the loading error even when
            // the viewer is logged out.
            if (user == null) {
                Toasts.of(R.string.fg_string_error_loading_user).show();
            } else if (!AuthApi.isLoggedIn()) {
                promptSignIn("Send DM");
            } else {
                ChatRoomHelper.openChat(getContext(), user);
            }
        });

        // Raise the toolbar while the feed is scrolled away from the top
        final float elevation = getResources().getDimension(R.dimen.fg_app_bar_elevation);
        feed.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // canScrollVertically(-1) is true while the list can still move up, that is,
                    // when it is scrolled away from the top; at the very top the toolbar elevation
                    // goes back to zero.
                    final boolean scrolledDown = recyclerView.canScrollVertically(-1);
                    if (scrolledDown) {
                        toolbarContainer.setElevation(elevation);
                    } else {
                        toolbarContainer.setElevation(0);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Shows the current user in the adapter and reloads by username. Unlike the swipe path, it
     * does not reset the adapter or cancel dataSubscription first; loadProfile cancels the
     * subscription only once the fetched user arrives.
     */
    public final void refresh() {
        adapter.setUser(user);
        loadProfile(user);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("USER", user);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the tab as "Flips" for public flipagrams and "Hidden" for any other tab,
        // including liked.
        StaggeredFeedGridImpressionMetricsHelper
                .getInstance()
                .setScreen("Profile",
                   adapter.visibleData == ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS
                       ? "Flips"
                       : "Hidden");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paging stops whenever the fragment pauses, and onResume does not restart it; it starts
        // again only through a refresh or a loadProfile call.
        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
            dataSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the query that backs the melribex list once the fragment is destroyed.
        flipagrams.setQuery((SqlBrite.Query) null);
    }

    /**
     * Stores the user, passes it to the adapter (null included), then recomputes MetricsGlobals
     * from the host activity, which must be an RxBaseActivity.
     */
    private void setUser(@Nullable User user) {
        this.user = user;
        if (user != null) {
            this.adapter.setUser(user);
        } else {
            this.adapter.setUser(null);
        }
        MetricsGlobals.update((RxBaseActivity) getActivity());
    }

    /**
     * Shows the given user at once, then fetches a fresh profile by username. On success, it
     * cancels any live paging subscription, shows the fetched user and, for a public or followed
     * user, builds and starts a new coordinator. On failure, a non-cancelable alert reports that
     * the user does not exist, and pressing its button finishes the activity.
     */
    final void loadProfile(@Nullable User user) {
        setUser(user);

        userApi.getUser(username)
                .b(RxView.a(feed))
                .a(AndroidSchedulers.a()).a(result -> {
                    User loadedUser = (User) result;

                    if (dataSubscription != null && !dataSubscription.isUnsubscribed()) {
                        dataSubscription.unsubscribe();
                        dataSubscription = null;
                    }

                    setUser(loadedUser);

                    // No paging starts for a private profile the viewer does not follow, so no
                    // flipagrams are loaded for it.
                    if (Users.isPublic(loadedUser) || Users.isFollowedByYou(loadedUser)) {
                        // The active condition reads visibleData each time it is evaluated, so
                        // switching the adapter's tab changes its answer without building a new
                        // coordinator.
                        PaginatedDataViewCoordinator coordinator = new PaginatedDataViewCoordinator<>(flipagrams)
                                .setActiveCondition(() -> adapter.visibleData == ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS)
                                .setRecyclerView(feed)
                                .setFlags(false, false)
                                .setSwipeRefreshLayout(swipeContainer);
                        coordinator.refreshSignal = refreshSignal;
                        // Further pages are requested with a cursor argument for this user's id,
                        // and received pages are saved through saveFirstPage or saveNextPage under
                        // the same id.
                        coordinator.nextPageLoader = cursor -> melribexApi.getUserFlipagramsAfter(loadedUser.getId(), (String) cursor).a(bindToLifecycle());
                        PaginatedDataViewCoordinator pagedCoordinator = coordinator
                                .onFirstPage(page -> melribexApi.saveFirstPage(loadedUser.getId(), (Page) page))
                                .onNextPage(page -> melribexApi.saveNextPage(loadedUser.getId(), (Page) page))
                                .setFirstPageSource(melribexApi.getUserFlipagrams(loadedUser.getId()));
                        pagedCoordinator.dataListener = data -> adapter.setData((PaginatedData) data);
                        // When loadedAll is true, the swipe spinner stops; in either case, the
                        // flag is recorded on the adapter for the PUBLIC_FLIPAGRAMS tab.
                        pagedCoordinator.loadingListener = loadedAll -> {
                            if (((boolean) loadedAll)) {
                                swipeContainer.setRefreshing(false);
                            }
                            adapter.setLoadedAll(((boolean) loadedAll), ProfileAdapter.VisibleData.PUBLIC_FLIPAGRAMS);
                        };
                        // Keeping this subscription lets onPause, a refresh and the next
                        // successful load cancel it.
                        dataSubscription = pagedCoordinator.start();
                    }
                }, error -> {
                    // Because the alert cannot be cancelled, its button is the only way out, and
                    // that button finishes the host activity.
                    Dialogs.showAlert(this.getActivity(), R.string.fg_string_error_user_does_not_exist, (dialog, which) -> {
                        getActivity().finish();
                    }).setCancelable(false);
                });
    }

    /**
     * Shows the upgrade dialog when the upgrade setting asks for a popup, and otherwise the login
     * dialog. Only the login path sends a RegistrationPromptSeenEvent carrying actionName, such as
     * "Follow" or "Block".
     */
    private void promptSignIn(String actionName) {
        if (UpgradeSettingManager.getInstance().shouldPopupOnUserAction()) {
            UpgradeDialog upgradeDialog = UpgradeDialog.newInstance();
            upgradeDialog.source = "interaction";
            upgradeDialog.showDialog(getFragmentManager());
        } else {
            new RegistrationPromptSeenEvent().setAction(actionName).send();

            LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(LoginLocationType.PROFILE);
            loginDialog.show(getActivity().getSupportFragmentManager(), "FG/ProfileFragment");
            // A login reported by the dialog calls onLoggedIn on the host activity, and the
            // subscription ends when the dialog itself is destroyed.
            loginDialog.loginEvents.a(loginDialog.bindUntilEvent(FragmentEvent.DESTROY))
                    .a(AndroidSchedulers.a())
                    .c(__ -> ((RxBaseActivity) getActivity()).onLoggedIn());
        }
    }

    @Override
    public final boolean setTrackingGlobals(final TrackingGlobals trackingGlobals) {
        this.trackingGlobals = trackingGlobals;
        return false;
    }

}
