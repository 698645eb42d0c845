/*
 * Holds one pending-follow row. ButterKnife fills the four view fields in the constructor, and
 * FollowersAdapter sets the user, mode and shared relay on every bind, so accept and reject taps
 * can report which user and row they belong to.
 */
package com.dalviza.melribex.activity.follower;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Tuple3;
import com.jakewharton.rxrelay.PublishRelay;

public class PendingFollowViewHolder extends RecyclerView.ViewHolder  {

    @Bind(R.id.button_follow_accept)
    Button acceptButton;
    @Bind(R.id.button_follow_reject)
    Button rejectButton;
    @Bind(R.id.avatar_view)
    UserAvatarView avatarView;
    @Bind(R.id.message)
    TextView messageView;

    User user;
    int mode;
    PublishRelay<Tuple3<User, Boolean, Integer>> actionRelay;

    PendingFollowViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
