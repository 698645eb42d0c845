package com.dalviza.melribex.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;

/**
 * The follow button of one user. It reads "Follow", "Following" or "Requested" from the user's
 * relationship status; a tap asks the listener to follow, or to unfollow (or cancel the request)
 * when the user is followed or requested already. The listener reads the user from {@link #user}.
 */
public class FollowUserButtonView extends Button implements View.OnClickListener {

    public interface FollowUserButtonListener {
        void onFollow(FollowUserButtonView followButton);

        void onUnfollow(FollowUserButtonView followButton);
    }

    @Nullable
    public User user;
    @Nullable
    private FollowUserButtonListener listener;

    public FollowUserButtonView(Context context) {
        super(context);
        init();
    }

    public FollowUserButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowUserButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        updateView();
    }

    /**
     * Null clears the button: it reads "Follow" and does nothing when tapped.
     */
    public void setUser(@Nullable User user) {
        this.user = user;
        updateView();
    }

    /** Null stops the callbacks. */
    public void setFollowUserButtonListener(@Nullable FollowUserButtonListener listener) {
        this.listener = listener;
    }

    private void updateView() {
        if (Users.isFollowedByYou(user)) {
            setText(R.string.fg_string_following);
        } else if (Users.isRequestedByYou(user)) {
            setText(R.string.fg_string_requested);
        } else {
            setText(R.string.fg_string_follow);
        }
        setSelected(Users.isFollowedByYou(user) || Users.isRequestedByYou(user));
    }

    @Override
    public void onClick(View v) {
        if (listener == null || user == null) {
            return;
        }
        if (Users.isFollowedByYou(user) || Users.isRequestedByYou(user)) {
            listener.onUnfollow(this);
        } else {
            listener.onFollow(this);
        }
    }
}
