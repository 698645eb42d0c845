/*
 * Fills the toolbar and addTaggedFriends fields of a TagFriendsView with views found by id in obj
 * during bind, and nulls both during unbind. The string passed with each id names the field in the
 * error ButterKnife reports when a required view is missing.
 */
package com.dalviza.melribex.creation.view;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class TagFriendsView$$ViewBinder<T extends TagFriendsView>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T tagfriendsview, Object obj)
    {
        tagfriendsview.toolbar = (Toolbar)finder.castView((View)finder.findRequiredView(obj, R.id.tag_friends_toolbar, "field 'tagFriendsToolbar'"), R.id.tag_friends_toolbar, "field 'tagFriendsToolbar'");
        tagfriendsview.addTaggedFriends = (View)finder.findRequiredView(obj, R.id.add_tagged_friends, "field 'addTaggedFriends'");
    }

    @Override
    public void unbind(T tagfriendsview)
    {
        tagfriendsview.toolbar = null;
        tagfriendsview.addTaggedFriends = null;
    }
}
