/*
 * Lists users found by a search as rows with a follow button. Each row receives the shared
 * followButtonListener. Tapping a row sends a search-success metric with the current query and
 * opens that user's profile through the presenter's activity. users, query and
 * followButtonListener are package fields that other code fills in, and updateUser swaps in a
 * changed user in place.
 */
package com.dalviza.melribex.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.events.search.SearchSuccessful;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.user.FollowUserButtonView;
import com.dalviza.melribex.user.FollowUserListItemView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class UserAdapter extends RecyclerView.Adapter {

    List<User> users = new ArrayList<>();
    final SearchPresenter presenter;

    String query;

    FollowUserButtonView.FollowUserButtonListener followButtonListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // Rows are built with the application context, not the parent view's context.
        FollowUserListItemView view = new FollowUserListItemView(MelribexApplication.getAppContext());
        // With false, users who are already followed still show their button.
        view.setHideButtonIfFollowing(false);
        view.setFollowUserButtonListener(followButtonListener);
        return new BasicViewHolder<>(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final BasicViewHolder<FollowUserListItemView> holder = (BasicViewHolder<FollowUserListItemView>) viewHolder;
        final User user = users.get(i);
        holder.view.setUser(user);
        // withLatestFrom pairs each click with the user bound here. For example, if position 2 is
        // bound to user B, a click on that row yields B and opens B's profile.
        RxView.clicks(holder.view)
            .withLatestFrom(Observable.just(user), new Func2<Void, User, User>() {
                @Override
                public User call(final Void aVoid, final User user) {
                    return user;
                }
            })
            .subscribe(OnlyNextObserver.create(new Action1<User>() {
                @Override
                public void call(final User user) {
                    SearchSuccessful successful = new SearchSuccessful();
                    // The tab label is fixed, while query is read at click time, so the metric
                    // carries the search term current when the row is tapped.
                    successful.tab = "User";
                    successful.searchTerm = query;
                    successful.send();
                    ProfileActivity.start(presenter.activity, user);
                }
            }));
    }

    public UserAdapter(final SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    public final void updateUser(final User user) {
        // This is a linear scan matching on id. The first match is replaced and only that row is
        // redrawn. If no id matches, the list is left unchanged and no notification is sent.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i)
                .getId()
                .equals(user.getId())) {
                users.set(i, user);
                notifyItemChanged(i);
                break;
            }
        }
    }
}
