/*
 * Looks up each child view of a HashtagHeaderViewV2 by resource id in the given source and assigns
 * it to the matching field of the target. unbind reverses this by clearing the same fields, so
 * bind has to run before the fields are read.
 */
package com.dalviza.melribex.channel;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.user.UserAvatarView;

public class HashtagHeaderViewV2$$ViewBinder<T extends HashtagHeaderViewV2> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // createdByView is declared as a plain View, so it is assigned without the castView step
        // that the typed fields below go through.
        target.createdByView = (View) finder.findRequiredView(source, R.id.created_by, "field 'createdByText'");
        target.creatorContainer = (View) finder.findRequiredView(source, R.id.creator_container, "field 'creatorContainer'");
        // castView turns the found View into the field's type, and it is given the same id and
        // label that findRequiredView used.
        target.followButton = (TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'");
        target.bodyText = (TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.body, "field 'body'"), R.id.body, "field 'body'");
        target.avatarView = (UserAvatarView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
        target.creatorNameText = (TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.creator_name, "field 'creatorName'"), R.id.creator_name, "field 'creatorName'");

    }

    /**
     * Clears every field that bind set, so the target stops holding references to its child views.
     */
    @Override
    public void unbind(T target) {
        target.createdByView = null;
        target.creatorContainer = null;
        target.followButton = null;
        target.bodyText = null;
        target.avatarView = null;
        target.creatorNameText = null;
    }
}
