/*
 * Binds the TabLayout with id tab_layout under source into a ChannelTabsViewHolder's tabLayout
 * field, failing if that view is absent, and unbind clears the field so the holder no longer holds
 * the view.
 */
package com.dalviza.melribex.channel;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ChannelAdapter$ChannelTabsViewHolder$$ViewBinder<T extends ChannelAdapter.ChannelTabsViewHolder> implements ButterKnife.ViewBinder<T> {
    public ChannelAdapter$ChannelTabsViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.tab_layout, "field \'tabLayout\'");
        target.tabLayout = (TabLayout)finder.castView(view, R.id.tab_layout, "field \'tabLayout\'");
    }

    public void unbind(T target) {
        target.tabLayout = null;
    }
}
