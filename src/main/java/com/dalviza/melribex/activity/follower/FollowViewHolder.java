/*
 * Holds one user row's views, the user shown in it and the relay that its click actions publish
 * to. The constructor binds the annotated fields through ButterKnife, which uses
 * FollowViewHolder$$ViewBinder.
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

public class FollowViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar_view)
    UserAvatarView avatarView;
    @Bind(R.id.activity_button_follow)
    Button followButton;
    @Bind(R.id.activity_button_followingOrRequested)
    Button followingOrRequestedButton;
    @Bind(R.id.activity_message)
    TextView activityMessageView;

    /**
     * Click stream as (user, flag, adapter position). The flag is true from FollowClickAction and false
     * from UnfollowClickAction.
     */
    PublishRelay<Tuple3<User, Boolean, Integer>> followClicks;
    /**
     * Read at click time by the click actions and by UserIdFunc, so it must be set before clicks
     * arrive.
     */
    User user;

    FollowViewHolder(View view) {
        super(view);
        // Binding runs in the constructor, so the view fields are set before the holder is used.
        ButterKnife.bind(this, view);
    }
}
