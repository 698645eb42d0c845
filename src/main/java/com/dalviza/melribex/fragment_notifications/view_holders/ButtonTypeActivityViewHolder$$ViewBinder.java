/*
 * Fills the four view fields of a ButtonTypeActivityViewHolder from its item view and clears them
 * again. bind looks up each required view by id in source, casts it to the field's type and stores
 * it. A missing id makes ButterKnife fail, and the quoted field description appears in its error
 * message.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.user.UserAvatarView;

public class ButtonTypeActivityViewHolder$$ViewBinder<T extends ButtonTypeActivityViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.avatarView = (UserAvatarView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_view, "field 'userAvatarView'"), R.id.avatar_view, "field 'userAvatarView'");
        target.followButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.activity_button_follow, "field 'buttonFollow'"), R.id.activity_button_follow, "field 'buttonFollow'");
        target.followingOrRequestedButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.activity_button_followingOrRequested, "field 'buttonFollowingOrRequested'"), R.id.activity_button_followingOrRequested, "field 'buttonFollowingOrRequested'");
        target.messageView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_message, "field 'activityMessageView'"), R.id.activity_message, "field 'activityMessageView'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        // Dropping the references means the holder no longer keeps the views; any use of these
        // fields before the next bind will meet null.
        target.avatarView = null;
        target.followButton = null;
        target.followingOrRequestedButton = null;
        target.messageView = null;
    }
}
