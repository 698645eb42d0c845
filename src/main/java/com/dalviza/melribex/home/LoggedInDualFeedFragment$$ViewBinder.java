/*
 * Fills the fragment's tab strip, pager and status-bar spacer fields from the inflated layout, and
 * unbind sets the same three fields back to null.
 */
package com.dalviza.melribex.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * Butter Knife binder for LoggedInDualFeedFragment. Binding fails if the layout lacks any of the
 * three required ids.
 */
public class LoggedInDualFeedFragment$$ViewBinder<T extends LoggedInDualFeedFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws, naming the field, if the id is missing; castView checks that
        // the view is a TabLayout.
        target.tabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.feedTabs, "field 'tabLayout'"), R.id.feedTabs, "field 'tabLayout'");
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
        target.statusBarSpacer = (View) finder.findRequiredView(source, R.id.status_bar_spacer, "field 'statusBarSpacer'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the fragment holds no view references.
        target.tabLayout = null;
        target.viewPager = null;
        target.statusBarSpacer = null;
    }
}
