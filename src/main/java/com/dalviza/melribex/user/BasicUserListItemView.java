package com.dalviza.melribex.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;

/**
 * Row of a user list: the avatar, a title (the display name) and a body line (the username). The
 * title and body can also be set directly, for rows that show something other than one user.
 */
public class BasicUserListItemView extends FrameLayout {

    public UserAvatarView avatar;
    private TextView title;
    private TextView body;

    public BasicUserListItemView(Context context) {
        super(context);
        init(context);
    }

    public BasicUserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUserListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_basic_user_list_item, this);
        avatar = (UserAvatarView) findViewById(R.id.userAvatar);
        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
    }

    /**
     * Null clears the row.
     */
    public void setUser(@Nullable User user) {
        avatar.setUser(user);
        if (user == null) {
            setTitleText(null);
            setBodyText(null);
        } else {
            setTitleText(Users.getDisplayName(user));
            setBodyText(user.getUsername());
        }
    }

    public void setTitleText(@Nullable CharSequence text) {
        title.setText(text);
    }

    /**
     * An empty body line is hidden, so the title centres in the row.
     */
    public void setBodyText(@Nullable CharSequence text) {
        body.setText(text);
        body.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
