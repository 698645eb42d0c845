/*
 * Displays a paged list of notification activities, plus pending follow requests, in a
 * RecyclerView with pull-to-refresh and scroll-triggered paging. onRefresh clears the cursor and
 * calls loadNotifications, which then falls through to loadInitialData; that method zips the first
 * notifications page, the follow requests and their count, replaces the adapter data, and switches
 * between the spinner, the empty state and the list. Later pages are requested by the scroll
 * listener and appended to the adapter. Both paths end in onLoadFinished, which stores the next
 * cursor, clears isLoading and sets reachedEnd when no cursor comes back. Relays from the adapter
 * drive follow, unfollow, approve and reject calls, and each load logs an analytics event.
 */
package com.dalviza.melribex.fragment_notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tuple3;
import com.dalviza.melribex.view.Menus;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh directly.
 */
public class NotificationsFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String CANONICAL_NAME = NotificationsFragment.class.getCanonicalName();

    @Bind(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.notification_list_view)
    RecyclerView notificationList;
    @Bind(R.id.empty_state_view)
    View emptyStateView;
    @Bind(R.id.view_challenges_button)
    View moreChallengesButton;
    @Bind(R.id.notification_loading_spinner)
    View loadingSpinner;

    /**
     * Created in onCreateView; its activities, users and headerCount are replaced or appended by
     * the load methods below.
     */
    NotificationsAdapter adapter;
    UserApi userApi;

    private MelribexApi melribexApi;

    private LinearLayoutManager layoutManager;

    /**
     * Set at the start of every load and cleared in onLoadFinished; while it is true the scroll
     * listener starts no further page.
     */
    private boolean isLoading;
    /**
     * Set once a page returns no next cursor; scroll paging stays off until onRefresh clears it.
     */
    private boolean reachedEnd;
    /**
     * Null before the first load and after a refresh, which routes loadNotifications to
     * loadInitialData.
     */
    private String nextCursor;
    private Menu optionsMenu;
    /**
     * Page number reported in analytics; it starts at 1 and advances after each logged page.
     */
    private int pageNumber = 1;

    /**
     * Returns false to opt out of tracking through this hook; the screen view is logged by hand in
     * onCreateView instead.
     */
    @Override
    public final boolean shouldTrack(TrackingGlobals trackingGlobals) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for the options menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Must run before any view field is used, or those fields are still null.
        ButterKnife.bind(this, view);

        melribexApi = new MelribexApi(getContext());

        adapter = new NotificationsAdapter((RxBaseActivity) getActivity());
        layoutManager = new LinearLayoutManager(getContext());
        notificationList.setLayoutManager(layoutManager);
        notificationList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // scrollListener reads layoutManager, so it is added only after the manager is created and
        // set.
        notificationList.addOnScrollListener(scrollListener);

        userApi = new UserApi();

        // Bound to the fragment's DESTROY event; each click toggles the follow state of the user
        // in the clicked item.
        adapter.activityClickRelay
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(activity -> {
                            final User user;
                            // A contact-joined item acts on its contact; every other activity type
                            // acts on its follower.
                            if ("ContactJoinedActivity".equals(activity.getActivityType())) {
                                user = activity.getContact();
                            } else {
                                user = activity.getFollower();
                            }

                            final Observable o;
                            final boolean follow;
                            // Only a user who is neither followed nor already requested gets a
                            // follow call; a pending request counts as followed, so the click
                            // sends an unfollow.
                            if (!Users.isFollowedByYou(user) && !Users.isRequestedByYou(user)) {
                                o = userApi.followUser(user.getId());
                                follow = true;
                            } else {
                                o = userApi.unfollowUser(user.getId());
                                follow = false;
                            }

                            // The response is ignored; binding to lifecycleSubject ends the
                            // subscription if the fragment goes away first.
                            o.compose(RxLifecycle.<Void>bindFragment(this.lifecycleSubject))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(OnlyNextObserver.of(v -> {
                                    }));

                            final HashMap<String, Object> analytics = new HashMap<>();
                            // The event is logged as soon as the call is issued, not when it
                            // succeeds, and with an empty property map.
                            MetricsClient.logEvent(follow ? "Followed" : "UnFollowed", analytics);
                        }
                );

        adapter.booleanRelay.compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(approved -> {

                    // The approve or reject decision always applies to the first user in
                    // adapter.users.
                    final User user = adapter.users.get(0);
                    final Observable o = approved ? userApi.approveFollowRequest(user.getId())
                            : userApi.rejectFollowRequest(user.getId());

                    o.compose(RxLifecycle.<Void>bindFragment(this.lifecycleSubject))
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.of(v -> {
                            }));

                    // Clears every listed request and the count locally, without waiting for the
                    // server response.
                    adapter.users = new ArrayList<>();
                    adapter.headerCount = 0;
                    adapter.notifyDataSetChanged();

                    MetricsClient.logEvent(approved ? "Follow Accepted" : "Follow Denied", new HashMap<>());
                });

        // Opens FollowerActivity for the current user and expects a result; see onActivityResult.
        adapter.voidRelay.compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> FollowerActivity.startForResult(this, AuthApi.getCurrentUser()));

        // Tied to the activity's DESTROY event rather than the fragment's; a tap switches the main
        // tab to Explore.
        RxView.clicks(moreChallengesButton)
                .compose(((RxBaseActivity) getActivity()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> getTabRelay().call(Tab.Explore));

        // Logged each time the view is created.
        final Map<String, Object> analytics = new HashMap<>();
        analytics.put("Screen", "Activity Screen");
        MetricsClient.logEvent("Screen Shown", analytics);

        return view;
    }

    @Override
    public final void onScreenHidden() {
        super.onScreenHidden();
        // Hiding the screen reloads from the first page, so the list is current the next time it
        // appears.
        onRefresh();
    }

    @Override
    public final void onScreenShown() {
        super.onScreenShown();
        // Scrolls back to the top each time the screen is shown.
        notificationList.smoothScrollToPosition(0);
    }

    private void loadNotifications() {
        // Set before branching, so both the paging path and the initial path block the scroll
        // listener until onLoadFinished.
        isLoading = true;
        // A non-null cursor fetches the next page to append; with no cursor and reachedEnd false,
        // as after onRefresh, the full first load runs instead.
        if (reachedEnd || nextCursor != null) {
            melribexApi
                    .getNotifications(nextCursor)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Page notificationsPage = (Page) result;
                        String lastViewed = Prefs.getUnreadActivityLastViewed();
                        List<NotificationActivity> notifications = (List) notificationsPage.items;
                        // Header rows are placed relative to the last-viewed marker before the new
                        // items are counted and appended.
                        NotificationFragmentHelper.insertActivityHeaders(notifications, lastViewed);
                        int newActivityCount = NotificationFragmentHelper.countActivitiesAfter(notifications, lastViewed);
                        trackNotificationsViewed(notifications, newActivityCount);

                        // Reading the count before addAll gives the start of the inserted range;
                        // for example, 25 existing items and 10 new ones notify positions 25
                        // through 34.
                        int insertStart = adapter.getItemCount();
                        adapter.activities.addAll(notifications);
                        adapter.notifyItemRangeInserted(insertStart, notifications.size());
                        onLoadFinished(notificationsPage.getNextCursor());
                    });
        } else {
            this.loadInitialData();
        }
    }

    private void loadInitialData() {
        // zip waits for all three requests and emits once with their combined results; the count
        // request gets IO scheduling and the error transformer here before being mapped to an
        // Integer.
        Observable.zip(
                melribexApi.getNotifications(null),
                melribexApi.getFollowRequests(null),
                melribexApi.service.getFollowRequestsCount()
                        .subscribeOn(Schedulers.io())
                        .compose(RxErrors.errorTransformer(melribexApi.context))
                        .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                        .map(AbstractApi$$Lambda$6.create(Integer.class, "count")),
                (t1, t2, t3) -> Tuple3.of((Page) t1, (Page) t2, (Integer) t3)
        ).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Tuple3 tuple = (Tuple3) result;
                    // Notifications
                    String lastViewed = Prefs.getUnreadActivityLastViewed();
                    List<NotificationActivity> notifications = (List) ((Page) tuple.first).items;
                    int followRequestsCount = (Integer) tuple.third;

                    // Stops the pull-to-refresh indicator as soon as results arrive.
                    swipeRefreshLayout.setRefreshing(false);

                    NotificationFragmentHelper.insertActivityHeaders(notifications, lastViewed);
                    int newActivityCount = NotificationFragmentHelper.countActivitiesAfter(notifications, lastViewed);

                    // Replaces rather than appends, because this path always starts from the first
                    // page.
                    adapter.activities = notifications;
                    // Follow requests are kept only when the count is positive and the page has
                    // entries; for example, count 3 with 2 listed users sets headerCount to 3,
                    // while count 3 with an empty list clears both.
                    if (followRequestsCount > 0 && ((List) ((Page) tuple.second).items).size() > 0) {
                        adapter.users = (List) ((Page) tuple.second).items;
                        adapter.headerCount = followRequestsCount;
                    } else {
                        adapter.users = new ArrayList<>();
                        adapter.headerCount = 0;
                    }

                    adapter.notifyDataSetChanged();

                    // The header count is used, so a dropped header does not hide the empty
                    // state.
                    int totalCount = adapter.headerCount + notifications.size();

                    // For example, 0 follow requests and 0 notifications show the empty state and
                    // hide the list.
                    loadingSpinner.setVisibility(View.GONE);
                    emptyStateView.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
                    notificationList.setVisibility(totalCount == 0 ? View.GONE : View.VISIBLE);

                    trackNotificationsViewed(notifications, newActivityCount);

                    // Only the notifications cursor is kept; the follow-request page's cursor is
                    // not stored.
                    onLoadFinished(((Page) tuple.first).getNextCursor());
                });
    }

    private void onLoadFinished(String nextCursor) {
        // Every finished load marks the activity as read, refreshes the badge and stops the
        // refresh indicator.
        Prefs.setUnreadActivity(false);
        NotificationBadgeManager.getInstance().refreshBadge();
        swipeRefreshLayout.setRefreshing(false);

        this.nextCursor = nextCursor;
        isLoading = false;

        // A null cursor means there are no further pages; the scroll listener checks reachedEnd
        // before paging.
        if (nextCursor == null) {
            reachedEnd = true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The action bar setup is skipped when no MainActivity is attached.
        Optional.ofNullable(getMainActivity()).ifPresent(activity -> {
            activity.configureActionBar(false, false);
            activity.setToolbarSpacerVisible(true);
            activity.setTitle(R.string.fg_string_notifications);
        });

        // Of the items listed here, only settings and find friends are made visible.
        Menus.setItemVisible(menu, R.id.menu_item_settings, true);
        Menus.setItemVisible(menu, R.id.menu_item_settings_overflow, false);
        Menus.setItemVisible(menu, R.id.menu_item_search, false);
        Menus.setItemVisible(menu, R.id.menu_item_find_friends, true);
        Menus.setItemVisible(menu, R.id.menu_item_refresh, false);
        Menus.setItemVisible(menu, R.id.menu_item_edit_profile, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_find_friends:
                // A preference chooses between the Facebook friend finder and the suggested-users
                // screen.
                if (Prefs.isFindFriendsFacebookEnabled()) {
                    Activities.startFragmentActivity(this, FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Explore"));
                } else {
                    Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
                }
                break;
            case R.id.menu_item_inbox:
                DirectMessageInboxActivity.start(getContext());
                break;
            default:
                // Items not handled here go to the superclass, whose result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu without inflating anything or calling super.
        this.optionsMenu = menu;
    }

    // Loads the next page when the list is scrolled near its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Pages only when idle, not at the end, scrolled to the bottom and holding at least 20
            // items; for example, first 15, visible 6, total 20 gives 21 >= 20 and loads, while a
            // total of 19 never pages.
            if(!isLoading
                    && !reachedEnd
                    && (firstVisibleItem + visibleItemCount >= totalItemCount)
                    && firstVisibleItem >= 0 && totalItemCount >= 20) {
                loadNotifications();
            }
        }
    };

    @Override public final Optional<MainActivity> getOptionalActivity() {
        return Optional.ofNullable(getMainActivity());
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor and reachedEnd sends loadNotifications down the initial-load path,
        // and pageNumber restarts the analytics paging at 1.
        nextCursor = null;
        reachedEnd = false;
        pageNumber = 1;
        loadNotifications();
    }

    final void trackNotificationsViewed(List<NotificationActivity> activities, int newActivityCount) {
        final Map<String, Object> analytics = new HashMap<>();
        // Counts the items per activity type; for example, types Like, Like and Follow give Like 2
        // and Follow 1, alongside an Activity Count of 3.
        for (NotificationActivity a : activities) {
            if (analytics.containsKey(a.getActivityType())) {
                int count = (int) analytics.get(a.getActivityType());
                analytics.put(a.getActivityType(), ++count);
            } else {
                analytics.put(a.getActivityType(), 1);
            }
        }
        analytics.put("Activity Count", activities.size());
        analytics.put("New Activity Count", newActivityCount);
        // The post-increment logs the current page and then advances it.
        analytics.put("Page", pageNumber++);
        MetricsClient.logEvent("Notifications Viewed", analytics);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 5001 reruns the full load of notifications and follow
        // requests.
        if (requestCode == 5001) {
            loadInitialData();
        }
    }
}
