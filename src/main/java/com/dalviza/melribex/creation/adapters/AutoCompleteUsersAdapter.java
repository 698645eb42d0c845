/*
 * Lists user suggestions, each row showing an avatar, display name, username and a verified badge.
 * Tapping a row pushes its User into a BehaviorRelay supplied by the caller. Callers fill the
 * public users list and notify the adapter. Each bind then reads the list by position, fills the
 * row and replaces the row's click subscription.
 */
package com.dalviza.melribex.creation.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class AutoCompleteUsersAdapter extends RecyclerView.Adapter {
    /**
     * Public list indexed by position at bind time; a change without a notify call leaves rows out
     * of step with it.
     */
    public final List<User> users = new ArrayList<>();
    private final RxBaseActivity activity;
    private final BehaviorRelay<User> userRelay;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View userRow = layoutInflater.inflate(R.layout.creation_auto_complete__user_row, parent, false);
        return new UserViewHolder(userRow);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) recyclerViewHolder;
        final User user = users.get(position);
        viewHolder.userAvatar.setUser(user);
        // The title uses Users.getDisplayName, while the body shows the raw username.
        viewHolder.title.setText(Users.getDisplayName(user));
        viewHolder.body.setText(user.getUsername());
        // The badge is shown or hidden on every bind, so a recycled row never keeps the previous
        // user's badge state.
        ViewUtil.setVisible(viewHolder.verifiedBadge, user.getVerified());

        // The lambda captures the user bound at this position, so userRelay receives that User.
        // The chain is tied to the activity and ends at DESTROY or when the row is bound again.
        // As a BehaviorRelay, userRelay also hands the last user to later subscribers.
        if (viewHolder.clickSubscription != null) {
            viewHolder.clickSubscription.unsubscribe();
        }
        viewHolder.clickSubscription = RxView.clicks(viewHolder.itemView)
            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .map((_v) -> user)
            .subscribe(userRelay);
    }

    /**
     * The activity provides the DESTROY lifecycle binding for every click chain, and the relay is
     * where each tapped user ends up; both are kept for the adapter's lifetime.
     */
    public AutoCompleteUsersAdapter(
        RxBaseActivity activity,
        BehaviorRelay<User> userRelay
    ) {
        this.activity = activity;
        this.userRelay = userRelay;
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.userAvatar) UserAvatarView userAvatar;
        @Bind(R.id.title) TextView title;
        @Bind(R.id.body) TextView body;
        @Bind(R.id.verifiedBadge) ImageView verifiedBadge;
        /**
         * Null until the first bind; each later bind unsubscribes it before replacing it.
         */
        Subscription clickSubscription;

        public UserViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
