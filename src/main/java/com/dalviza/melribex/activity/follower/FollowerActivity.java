/*
 * Shows a paged list of users for one follow relationship type, chosen by an integer configuration
 * in the intent. That type sets the title, the row layout and how row taps are handled. onCreate
 * builds the adapter and a FollowActivityPresenter, fills the presenter's fields and asks it for
 * the first page. The contract methods implemented here edit the adapter's users list in place and
 * send the change notices. Scrolling near the end and pull-to-refresh both go through
 * loadNextPage. Taps on row buttons arrive as tuples on the adapter's relay and become API calls
 * plus row updates in onFollowUserClick.
 */
package com.dalviza.melribex.activity.follower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Tuple3;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowerActivity extends RxBaseActivity implements SwipeRefreshLayout.OnRefreshListener, FollowActivityContract {

    private static final String configurationKey = ActivityConstants.extraName("CONFIGURATION");
    private static final String userIdKey = ActivityConstants.extraName("USER_ID");

    /**
     * Does nothing for a private user other than the current one, so that user's list is not
     * opened from here.
     */
    public static void start(final Context context, final int configuration, final User user) {
        if (Users.isPrivate(user) && !Users.isCurrentUser(user)) {
            return;
        }

        Activities.startActivity(context, createIntent(context, configuration, user));
    }

    /**
     * Always opens configuration 1, the approve-followers mode, and waits for a result under
     * request code 5001.
     */
    public static void startForResult(Fragment fragment, User user) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), 1, user), 5001);
    }

    /**
     * The user id extra is left out when user is null, so onCreate then reads a null userId.
     */
    private static Intent createIntent(Context context, int configuration, User user) {
        final Intent intent = new Intent(context, FollowerActivity.class);
        intent.putExtra(configurationKey, configuration);
        if (user != null) {
            intent.putExtra(userIdKey, user.getId());
        }
        return intent;
    }

    @Bind(R.id.notification_list_view) RecyclerView list;
    @Bind(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;
    private FollowersAdapter adapter;
    private MelribexLinearLayoutManager layoutManager;

    /**
     * Package-visible and filled field by field in onCreate; onRefresh and the scroll listener
     * read or reset its paging fields directly.
     */
    FollowActivityPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        configureActionBar(false, true);
        ButterKnife.bind(this);

        presenter = new FollowActivityPresenter();

        // A missing configuration yields -1. That matches none of the title cases below, and the
        // adapter turns it into plain follow rows.
        final Bundle bundle = Bundles.getActivityExtras(this, savedInstanceState);
        final int followType = Bundles.getInt(bundle, configurationKey, -1);
        final String userId = bundle.getString(userIdKey);
        adapter = new FollowersAdapter(followType);
        layoutManager = new MelribexLinearLayoutManager(this, 1, false);
        list.setAdapter(adapter);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(scrollListener);

        // Any value other than 0 to 3 keeps the activity's default title.
        switch (followType) {
            case 0:
                setTitle(R.string.fg_string_followers);
                break;
            case 1:
                setTitle(R.string.fg_string_approve_followers);
                break;
            case 2:
                setTitle(R.string.fg_string_remove_followers);
                break;
            case 3:
                setTitle(R.string.fg_string_following);
                break;

        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Row taps are handled on the main thread, and the subscription ends when the activity is
        // destroyed.
        adapter.actionRelay.compose(this.<Tuple3<User, Boolean, Integer>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFollowUserClick);
        // view must be assigned first, because the MelribexApi below reads its context through
        // presenter.view. loadNextPage runs only after every field is set.
        presenter.view = this;
        presenter.followType = followType;
        presenter.userId = userId;
        presenter.melribexApi = new MelribexApi(presenter.view.getContext());
        presenter.userApi = new UserApi();
        presenter.loadNextPage();
    }

    @Override
    public void onRefresh() {
        // Paging goes back to the first page before reloading, and the list is then replaced with
        // a new empty one.
        presenter.nextPageKey = null;
        presenter.endReached = false;
        presenter.pageNumber = 0;
        presenter.loadNextPage();
        // The spinner is hidden right away rather than when the load finishes.
        swipeRefreshLayout.setRefreshing(false);
        adapter.users = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Worked example: 20 items, 6 rows on screen and the last visible at index 14 give 14
            // + 6 = 20, which reaches the count, so a load starts. With fewer than 20 items
            // nothing loads, and the loading and endReached flags block repeat requests.
            final int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
            final int itemCount = layoutManager.getItemCount();
            final int visibleItemCount = layoutManager.getChildCount();

            // Loads the next page once the end of a full list comes into view.
            if (!presenter.loading && !presenter.endReached && lastVisibleItemIndex + visibleItemCount >= itemCount
                    && visibleItemCount >= 0 && itemCount >= 20) {
                presenter.loadNextPage();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_OK, null);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Used for the API calls in onFollowUserClick. Results are delivered on the main thread, and
     * the subscription is dropped at DESTROY, so callbacks stop once the activity is destroyed.
     */
    @Override
    public final <T> Observable<T> bindObservable(Observable<T> observable) {
        return observable.compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes the row at position. The list entry goes only when that index exists, the removal
     * notice is sent either way, and the screen closes once no rows are left.
     */
    @Override
    public final void showTitle(int position) {
        if (adapter.users.size() > position) {
            adapter.users.remove(position);
        }
        adapter.notifyItemRemoved(position);
        finishIfEmpty(adapter.users);
    }

    /**
     * Appends a page. For pageType 1 the whole list is redrawn, and the screen closes when that
     * page came back empty. Other pages notify only the new range: 20 rows plus 10 new give 30
     * items and an insert of 10 starting at 30 - 10 = 20.
     */
    @Override
    public final void showUsers(List<User> users, int pageType) {
        adapter.users.addAll(users);

        if (pageType == 1) {
            finishIfEmpty(users);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(adapter.getItemCount() - users.size(), users.size());
        }
    }

    private void finishIfEmpty(List<User> users) {
        if (users.isEmpty()) {
            finish();
        }
    }

    /**
     * Replaces the row's user with the updated object and redraws only that row.
     */
    @Override
    public final void showUser(User user, int position) {
        adapter.users.set(position, user);
        adapter.notifyItemChanged(position);
    }

    // Handles the follow, approve, reject and remove actions emitted by the list items.
    private void onFollowUserClick(Tuple3<User, Boolean, Integer> tuple) {
        // tuple.a is the user, tuple.b is true for accept and false for reject, and tuple.c is the
        // row's adapter position read at tap time.
        switch (presenter.followType) {
            // Both plain lists share one path: the presenter changes the user's follow state, then
            // the row is redrawn from that same object.
            case 0:
            case 3:
                presenter.toggleFollow(tuple.a);
                FollowActivityPresenter.updateFollowStatus(tuple.a);
                presenter.view.showUser(tuple.a, tuple.c);
                break;
            case 1:
                // In approve mode, only users with a pending request to follow you get accept or
                // reject handling; other rows take the ordinary follow toggle below.
                if (Users.isFollowRequestedByThem(tuple.a)) {
                    final User user = tuple.a;
                    final boolean accepted = tuple.b;
                    // The inbound status changes locally before the request is sent, so the row
                    // updates without waiting for the server.
                    final RelationshipStatus relationshipStatus = user.getRelationshipStatus();
                    if (accepted) {
                        relationshipStatus.setInboundFollowStatus("FOLLOWED_BY");
                        final Observable<User> observable = presenter.userApi.approveFollowRequest(user.getId());
                        presenter.view.bindObservable(observable)
                                .subscribe(NoOpAction3.getInstance(), NoOpAction4.getInstance());
                    } else {
                        relationshipStatus.setInboundFollowStatus("NONE");
                        final Observable<User> observable = presenter.userApi.rejectFollowRequest(user.getId());
                        presenter.view.bindObservable(observable)
                                .subscribe(NoOpAction5.getInstance(), NoOpAction6.getInstance());
                    }
                    user.setRelationshipStatus(relationshipStatus);
                    // A rejected request drops the row, which may close the screen if it was the
                    // last one; an accepted one stays and is redrawn.
                    if (!tuple.b) {
                        presenter.view.showTitle(tuple.c);
                        break;
                    }
                    presenter.view.showUser(tuple.a, tuple.c);
                    break;
                }
                presenter.toggleFollow(tuple.a);
                FollowActivityPresenter.updateFollowStatus(tuple.a);
                presenter.view.showUser(tuple.a, tuple.c);
                break;
            // The row is dropped once removeFollower answers successfully.
            case 2: {
                final User user = tuple.a;
                final UserApi userApi = presenter.userApi;
                final String id = user.getId();
                // The request is subscribed on an IO thread.
                final Observable observable = userApi.relationshipService.removeFollower(id)
                        .subscribeOn(Schedulers.io())
                        .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                        .map(AbstractApi$$Lambda$6.create(User.class, "user"));
                presenter.view.bindObservable(observable)
                        .subscribe(result -> presenter.view.showTitle(tuple.c), NoOpAction8.getInstance());
                break;
            }
            default:
                break;
        }
    }
}
