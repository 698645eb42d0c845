/*
 * Drives one notification row that shows an avatar, a styled message and a pair of follow buttons.
 * The constructor binds the four views, updateFollowState picks which button shows from the user's
 * relationship, and bindMessage sets the message text. The static handlers are what the row's
 * click actions call: they open a profile or, for the buttons, track the tap, push activity to
 * activityRelay, flip the outbound follow status and redraw the buttons. activity and
 * activityRelay must be set before any handler runs, since the handlers dereference them.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.fragment_notifications.NotificationFragmentHelper;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.PublishRelay;

public class ButtonTypeActivityViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar_view)  public UserAvatarView avatarView;
    @Bind(R.id.activity_button_follow) public Button followButton;
    @Bind(R.id.activity_button_followingOrRequested) public Button followingOrRequestedButton;
    @Bind(R.id.activity_message) public TextView messageView;

    /**
     * The notification shown by this row; its activity type is the label each tap is tracked
     * under.
     */
    public NotificationActivity activity;
    /**
     * Receives this row's activity each time either follow button is pressed.
     */
    public PublishRelay<NotificationActivity> activityRelay;

    public ButtonTypeActivityViewHolder(View itemView) {
        super (itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Every branch sets the visibility of both buttons, so a reused holder never keeps the
     * previous row's button state. Example: a user you neither follow nor requested, but who
     * follows you, gets only followButton showing the follow-back text.
     */
    public final void updateFollowState(User user) {
        if (Users.isFollowedByYou(user)) {
            followButton.setVisibility(View.GONE);
            followingOrRequestedButton.setVisibility(View.VISIBLE);
            followingOrRequestedButton.setText(R.string.fg_string_following);
        } else if (Users.isRequestedByYou(user)) {
            followingOrRequestedButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            followingOrRequestedButton.setText(R.string.fg_string_requested);
        } else {
            RelationshipStatus relationshipStatus = user.getRelationshipStatus();
            int followButtonTextResId = (relationshipStatus.isFollowedByThem() || relationshipStatus.isFollowRequestedByThem())
                    ? R.string.fg_string_follow_back : R.string.fg_string_follow;

            followingOrRequestedButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(followButtonTextResId);
        }
    }

    public final void bindMessage(String message, String name, String timeAgo) {
        // An empty message returns before touching messageView, leaving whatever text it already
        // held.
        if (Strings.isEmpty(message)) {
            return;
        }

        // Spans are added to a builder made from message, then the styled text is set on the view
        // in one call.
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);

        NotificationFragmentHelper.applyBoldSpan(message, spannable, name);
        NotificationFragmentHelper.applyGrayColorSpan(message, spannable, timeAgo);

        messageView.setText(spannable);
    }

    // Flips the locally stored outbound follow status after a follow button press.
    static void updateOutboundFollowStatus(User user) {
        // The status object is changed in place and then set back on the user. Example: a private
        // user you neither follow nor requested becomes REQUESTED, and a user already followed or
        // requested goes back to NONE.
        RelationshipStatus relationshipStatus = user.getRelationshipStatus();

        String outboundFollowStatus;

        if (Users.isFollowedByYou(user) || Users.isRequestedByYou(user)) {
            outboundFollowStatus = "NONE";
        } else if ("PRIVATE".equals(user.getStatus())) {
            outboundFollowStatus = "REQUESTED";
        } else {
            outboundFollowStatus = "FOLLOWS";
        }

        relationshipStatus.setOutboundFollowStatus(outboundFollowStatus);
        user.setRelationshipStatus(relationshipStatus);
    }

    static String getAvatarUserId(User user) {
        return user.getId();
    }

    static void onAvatarPressed(ButtonTypeActivityViewHolder holder, String userId) {
        // The avatar view is used only for its context to start the profile screen.
        ProfileActivity.startWithUserId(holder.avatarView.getContext(), userId);
        NotificationFragmentHelper.trackNotificationTapped(holder.activity.getActivityType(), "Avatar");
    }

    static String getNameUserId(User user) {
        return user.getId();
    }

    static void onNamePressed(ButtonTypeActivityViewHolder holder, String userId) {
        // Same as onAvatarPressed except the tap is tracked as text.
        ProfileActivity.startWithUserId(holder.avatarView.getContext(), userId);
        NotificationFragmentHelper.trackNotificationTapped(holder.activity.getActivityType(), "Text");
    }

    static void onFollowClick(ButtonTypeActivityViewHolder holder, User user) {
        NotificationFragmentHelper.trackNotificationTapped(holder.activity.getActivityType(), "Button");
        holder.activityRelay.call(holder.activity);
        // updateFollowState runs after the status change so it reads the user as just changed.
        updateOutboundFollowStatus(user);
        holder.updateFollowState(user);
    }

    static void onFollowingOrRequestClick(ButtonTypeActivityViewHolder holder, User user) {
        NotificationFragmentHelper.trackNotificationTapped(holder.activity.getActivityType(), "Button");
        // Same steps as onFollowClick; only the button that triggers it differs.
        holder.activityRelay.call(holder.activity);
        updateOutboundFollowStatus(user);
        holder.updateFollowState(user);
    }

}
