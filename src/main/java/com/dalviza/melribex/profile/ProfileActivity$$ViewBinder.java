/*
 * Binds the three view fields of a ProfileActivity from its inflated layout and clears them again.
 * bind must run before the activity reads those fields, and after unbind they are null.
 */
package com.dalviza.melribex.profile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.toolbarAssembly = finder.findRequiredView(source, R.id.fg_tool_bar_assembly, "field 'toolbarAssembly'");
        // feed and swipeContainer are cast to their declared field types, while toolbarAssembly
        // stays a plain View.
        target.feed =
                finder.castView(finder.findRequiredView(source, R.id.feed, "field 'feed'"), R.id.feed, "field 'feed'");
        target.swipeContainer = finder.castView(finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'"), R.id.swipeContainer, "field 'swipeContainer'");
    }

    @Override
    public void unbind(final T target) {
        target.toolbarAssembly = null;
        target.feed = null;
        target.swipeContainer = null;
    }
}
