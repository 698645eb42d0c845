/*
 * Opens the profile screen for the user id it receives, taking the context from the holder's
 * avatar view.
 */
package com.dalviza.melribex.activity.follower;

import com.dalviza.melribex.profile.ProfileActivity;

import rx.functions.Action1;

final class ShowProfileAction implements Action1 {
    private final FollowViewHolder holder;

    private ShowProfileAction(FollowViewHolder holder) {
        this.holder = holder;
    }

    public static Action1 create(FollowViewHolder holder) {
        return new ShowProfileAction(holder);
    }

    @Override
    public final void call(Object userId) {
        // The argument must be a String user id, such as the one UserIdFunc returns.
        ProfileActivity.startWithUserId(holder.avatarView.getContext(), (String) userId);
    }
}
