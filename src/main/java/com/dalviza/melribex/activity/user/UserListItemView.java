/*
 * A list row that shows one user's avatar, display name, username and a verified badge, plus
 * action buttons chosen by the follow relationship and by the row's mode. setUser stores the user
 * and calls updateView, which fills the text, picks a FollowState from the relationship status and
 * passes it to updateFollowButtons. updateFollowButtons hides the buttons and reveals the one that
 * fits the state, unless a mode flag cuts it short. Every tap, on a child view or on the row
 * itself, goes to the single Listener. The mode flags are read only when updateFollowButtons runs,
 * so setRemoveButtonEnabled takes effect at the next refresh.
 */
package com.dalviza.melribex.activity.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Styles;

public class UserListItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Each state maps to one visible button: FOLLOWED_BY_ME shows unfollow, FOLLOWING_ME shows
     * follow-back, REQUESTED shows the request (cancel) button, and NONE shows follow.
     */
    public enum FollowState {
        FOLLOWED_BY_ME, FOLLOWING_ME, REQUESTED, NONE
    }
    /**
     * Public so listeners can read the bound user from the row; when it is null the row shows
     * empty text and the NONE state.
     */
    public User user;

    private UserAvatarView avatarView;
    private TextView fullNameView;
    private TextView usernameView;
    private ImageButton checkButton;
    private ImageButton xButton;
    private ImageButton followButton;
    private ImageButton followBackButton;
    private ImageButton requestButton;
    private ImageButton unfollowButton;
    private ImageButton removeButton;
    /**
     * Starts as a no-op SimpleListener, so taps do nothing until setListener is called; after
     * setListener(null) both click handlers return without acting.
     */
    private Listener listener = new SimpleListener();
    /**
     * Mode flags checked in updateFollowButtons, in order of precedence: approveFollowers, then
     * removeButtonEnabled, then followButtonsEnabled.
     */
    private boolean followButtonsEnabled = true;
    private boolean removeButtonEnabled = false;
    private boolean approveFollowers = false;
    private Drawable defaultDrawable = null;

    public UserListItemView(Context context) {
        super(context);
        init(context);
    }

    public UserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors: inflates the row layout into this FrameLayout, keeps
     * references to the children, and routes each child's click to onClick.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_user_list_item, this);
        avatarView = findViewById(R.id.userAvatar);
        fullNameView = findViewById(R.id.userFullName);
        usernameView = findViewById(R.id.userUsername);
        followButton = findViewById(R.id.followUserButton);
        requestButton = findViewById(R.id.requestButton);
        followBackButton = findViewById(R.id.followUserBackButton);
        checkButton = ImageButton.class.cast(findViewById(R.id.checkButton));
        xButton = ImageButton.class.cast(findViewById(R.id.xButton));
        unfollowButton = findViewById(R.id.unfollowUser);
        removeButton = findViewById(R.id.removeUser);
        followButton.setOnClickListener(this);
        followBackButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        fullNameView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        xButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // Handles taps on the row outside the wired children and treats them as a profile tap.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClicked(UserListItemView.this);
                }
            }
        });
    }

    /**
     * Dispatches by view id. Follow and follow-back both call onFollowClicked, and the avatar,
     * full name and username all open the profile. The x and check buttons map to reject and
     * approve, and the request button maps to cancel-request.
     */
    @Override
    public void onClick(View v) {
        if (this.listener == null) {
            return;
        }
        if (v.getId() == R.id.followUserButton) {
            this.listener.onFollowClicked(this);
        } else if (v.getId() == R.id.followUserBackButton) {
            this.listener.onFollowClicked(this);
        } else if (v.getId() == R.id.unfollowUser) {
            this.listener.onUnfollowClicked(this);
        } else if (v.getId() == R.id.removeUser) {
            this.listener.onRemoveClicked(this);
        } else if (v.getId() == R.id.requestButton) {
            this.listener.onCancelRequestClicked(this);
        } else if (v.getId() == R.id.userAvatar) {
            this.listener.onProfileClicked(this);
        } else if (v.getId() == R.id.userFullName) {
            this.listener.onProfileClicked(this);
        } else if (v.getId() == R.id.userUsername) {
            this.listener.onProfileClicked(this);
        } else if (v.getId() == R.id.xButton) {
            this.listener.onRejectClicked(this);
        } else if (v.getId() == R.id.checkButton) {
            this.listener.onApproveClicked(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUser(User user) {
        this.user = user;
        updateView();
    }

    /**
     * Rebinds the row from the current user and flags. Callers such as the listener's error paths
     * use it to redraw from the unchanged user.
     */
    final void updateView() {
        if (user == null) {
            usernameView.setText("");
            fullNameView.setText("");
            updateFollowButtons(FollowState.NONE);
        } else {
            usernameView.setText(this.user.getUsername());
            fullNameView.setText(Users.getDisplayName(this.user));
            // The badge drawable is loaded only for verified users.
            Drawable verifiedIcon = this.user.getVerified() ? getResources().getDrawable(R.drawable.fg_icon_verified) : null;

            if (this.user.getVerified()) {
                // The 20dp square bounds, tint and 5dp padding are applied after the drawable is
                // attached, because they act on the view's compound drawables.
                Graphics.setRightDrawable(fullNameView, verifiedIcon);
                Graphics.setCompoundDrawableBounds(fullNameView, Graphics.dpToPx(20), Graphics.dpToPx(20));
                Graphics.tintCompoundDrawables(fullNameView, Styles.getAccentColor(getContext()));
                fullNameView.setCompoundDrawablePadding(Graphics.dpToPx(5));
            } else {
                // Clears the badge so a row rebound from a verified user to an unverified one does
                // not keep it.
                Graphics.setRightDrawable(fullNameView, null);
            }

            avatarView.setUser(this.user);
            // The order of checks sets priority. For a mutual follow, isFollowedByYou wins and the
            // row shows unfollow rather than follow-back; a pending request also outranks being
            // followed by them.
            if (!Users.isCurrentUser(this.user)) {
                if (this.user.getRelationshipStatus().isFollowedByYou()) {
                    updateFollowButtons(FollowState.FOLLOWED_BY_ME);
                } else if (this.user.getRelationshipStatus().isFollowedRequestedByYou()) {
                    updateFollowButtons(FollowState.REQUESTED);
                } else if (this.user.getRelationshipStatus().isFollowedByThem()) {
                    updateFollowButtons(FollowState.FOLLOWING_ME);
                } else {
                    updateFollowButtons(FollowState.NONE);
                }
            } else {
                // For the current user NONE is passed, and updateFollowButtons then returns before
                // showing anything.
                updateFollowButtons(FollowState.NONE);
            }
        }
    }

    /**
     * Refreshes at once, unlike setRemoveButtonEnabled.
     */
    public void setFollowButtonsEnabled(boolean isEnabled) {
        this.followButtonsEnabled = isEnabled;
        updateView();
    }

    /**
     * Enabling remove mode also turns off follow buttons. Disabling it does not turn them back on,
     * and nothing is redrawn until the next updateView or setUser.
     */
    public void setRemoveButtonEnabled(boolean isEnabled) {
        this.removeButtonEnabled = isEnabled;
        if (isEnabled) {
            this.followButtonsEnabled = false;
        }
    }

    /**
     * Switches the row into approve mode for good, since nothing resets the flag. It shows the x
     * and check buttons, tinted dark grey and white, and the next updateFollowButtons keeps the
     * follow buttons hidden.
     */
    public void setApproveFollowers() {
        this.approveFollowers = true;
        this.xButton.setVisibility(VISIBLE);
        this.checkButton.setVisibility(VISIBLE);
        Graphics.tintImageView(this.xButton, getResources().getColor(R.color.fg_color_dark_grey));
        Graphics.tintImageView(this.checkButton, getResources().getColor(android.R.color.white));
    }

    /**
     * Hides the unfollow, follow, follow-back and remove buttons with GONE, then applies the first
     * matching early return in precedence order. Only if none matches does it pick a button by
     * state. Example: with default flags and FOLLOWING_ME, only follow-back becomes VISIBLE.
     */
    public final void updateFollowButtons(FollowState state) {
        this.unfollowButton.setVisibility(GONE);
        this.followButton.setVisibility(GONE);
        this.followBackButton.setVisibility(GONE);
        this.removeButton.setVisibility(GONE);
        if (approveFollowers) {
            return;
        }

        if (removeButtonEnabled) {
            this.removeButton.setVisibility(VISIBLE);
            return;
        }

        if (!this.followButtonsEnabled) {
            return;
        }
        if (this.user != null && Users.isCurrentUser(this.user)) {
            return;
        }

        // In the switch, unchosen buttons become INVISIBLE rather than GONE, so they keep their
        // layout space; the early returns leave them GONE.
        switch (state) {
            case FOLLOWED_BY_ME: {
                this.unfollowButton.setVisibility(VISIBLE);
                this.followButton.setVisibility(INVISIBLE);
                this.followBackButton.setVisibility(INVISIBLE);
                this.requestButton.setVisibility(INVISIBLE);
                break;
            }
            case FOLLOWING_ME: {
                this.unfollowButton.setVisibility(INVISIBLE);
                this.followButton.setVisibility(INVISIBLE);
                this.followBackButton.setVisibility(VISIBLE);
                this.requestButton.setVisibility(INVISIBLE);
                break;
            }
            case REQUESTED: {
                this.unfollowButton.setVisibility(INVISIBLE);
                this.followButton.setVisibility(INVISIBLE);
                this.followBackButton.setVisibility(INVISIBLE);
                this.requestButton.setVisibility(VISIBLE);
                break;
            }
            case NONE: {
                this.unfollowButton.setVisibility(INVISIBLE);
                this.followButton.setVisibility(VISIBLE);
                this.followBackButton.setVisibility(INVISIBLE);
                this.requestButton.setVisibility(INVISIBLE);
                break;
            }
        }
    }

    /**
     * One callback per action, each receiving the row, so a handler can read row.user and redraw
     * that row.
     */
    public interface Listener {
        void onFollowClicked(UserListItemView userListItemView);
        void onUnfollowClicked(UserListItemView userListItemView);
        void onProfileClicked(UserListItemView userListItemView);
        void onCancelRequestClicked(UserListItemView userListItemView);
        void onApproveClicked(UserListItemView userListItemView);
        void onRejectClicked(UserListItemView userListItemView);
        void onRemoveClicked(UserListItemView userListItemView);
    }

    /**
     * Implements every callback as a no-op, so subclasses override only the actions they handle.
     */
    public static class SimpleListener implements Listener {

        @Override
        public void onApproveClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onRejectClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onFollowClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onUnfollowClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onProfileClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onRemoveClicked(UserListItemView userListItemView) {

        }

        @Override
        public void onCancelRequestClicked(UserListItemView userListItemView) {

        }
    }
}
