package com.dalviza.melribex.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.user.User;

/**
 * Row of a list of people to pick: a user or an address-book contact, with a check box that shows
 * whether the row is picked. The row itself takes the taps; the check box only shows the state.
 */
public class SelectableUserListItemView extends FrameLayout {

    public BasicUserListItemView basicUserListItem;
    private CheckBox checkBox;

    public SelectableUserListItemView(Context context) {
        super(context);
        init(context);
    }

    public SelectableUserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectableUserListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_selectable_user_list_item, this);
        basicUserListItem = (BasicUserListItemView) findViewById(R.id.basicUserListItem);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
    }

    public void setUser(@Nullable User user) {
        basicUserListItem.setUser(user);
    }

    /**
     * Only the avatar: the title and body are left for the caller to set.
     */
    public void setAvatar(@Nullable User user) {
        basicUserListItem.avatar.setUser(user);
    }

    /**
     * Shows the contact's name, and its phone number or else its email address.
     */
    public void setContact(Contact contact) {
        basicUserListItem.avatar.setAvatarUri(contact.getThumbnailUri());
        basicUserListItem.setTitleText(contact.getDisplayName());
        basicUserListItem.setBodyText(contact.getPhoneNumber() != null ? contact.getPhoneNumber() : contact.getEmailAddress());
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        basicUserListItem.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }
}
