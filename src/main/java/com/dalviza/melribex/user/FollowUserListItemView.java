/*
 * Builds a user row from an inflated layout, a basic user row plus a follow button. It passes one
 * user to both and then decides whether the button shows. Each setter that can change the outcome
 * ends by running updateButtonVisibility, so the settings may be made in any order.
 */
package com.dalviza.melribex.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;

/**
 * Row of a user list with a follow button on the right. The button is hidden for the current
 * user, and, if asked, for users already followed.
 */
public class FollowUserListItemView extends FrameLayout {

    private BasicUserListItemView basicUserListItem;
    private FollowUserButtonView followButton;
    /**
     * False by default, so a followed user keeps a visible button reading "Following".
     */
    private boolean hideButtonIfFollowing = false;
    @Nullable
    private User user;

    public FollowUserListItemView(Context context) {
        super(context);
        init(context);
    }

    public FollowUserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowUserListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every setter uses the child views found here, so the layout must hold both ids.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_follow_user_list_item, this);
        basicUserListItem = (BasicUserListItemView) findViewById(R.id.basicUserListItem);
        followButton = (FollowUserButtonView) findViewById(R.id.followButton);
    }

    /**
     * Kept because updateButtonVisibility reads it again when the hide flag changes later.
     */
    public void setUser(@Nullable User user) {
        this.user = user;
        basicUserListItem.setUser(user);
        followButton.setUser(user);
        updateButtonVisibility();
    }

    public void setHideButtonIfFollowing(boolean hideButtonIfFollowing) {
        this.hideButtonIfFollowing = hideButtonIfFollowing;
        updateButtonVisibility();
    }

    /**
     * The listener receives the button, whose user field is this row's user.
     */
    public void setFollowUserButtonListener(@Nullable FollowUserButtonView.FollowUserButtonListener listener) {
        followButton.setFollowUserButtonListener(listener);
    }

    private void updateButtonVisibility() {
        // With the flag off, a followed user stays visible; with it on, the button is GONE.
        final boolean hidden = user == null || Users.isCurrentUser(user)
                || (hideButtonIfFollowing && Users.isFollowedByYou(user));
        followButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
